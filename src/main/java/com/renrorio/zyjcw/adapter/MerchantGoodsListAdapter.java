/*
 * Reuses GoodsListAdapter's binding with the item_merchant_goods layout, so that layout must
 * contain goods_name and goods_price views.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.GoodsListBean;

import java.util.List;

/**
 * 商家货源宫格
 */
public class MerchantGoodsListAdapter extends GoodsListAdapter {

	public MerchantGoodsListAdapter(Context context, List<GoodsListBean> list) {
		super(context, list, R.layout.item_merchant_goods);
	}
}
