/*
 * Binds each merchant's name and address into an item_merchant row. BaseListAdapter inflates or
 * reuses the row, and this adapter only sets the two texts.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;
import android.view.View;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.MerchantListBean;

import java.util.List;

/**
 * 商家列表
 */
public class MerchantListAdapter extends BaseListAdapter<MerchantListBean> {

	public MerchantListAdapter(Context context, List<MerchantListBean> list) {
		super(context, list, R.layout.item_merchant);
	}

	@Override
	void bindView(View view, MerchantListBean item, int position) {
		setText(view, R.id.merchant_name, item.getName());
		setText(view, R.id.merchant_address, item.getAddress());
	}
}
