/*
 * Shows each goods item's name and its price with a yuan sign in front, for example "￥12".
 * Subclasses pass another layout through the package-private constructor; that layout must contain
 * the same goods_name and goods_price views.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;
import android.view.View;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.GoodsListBean;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsListAdapter extends BaseListAdapter<GoodsListBean> {

	public GoodsListAdapter(Context context, List<GoodsListBean> list) {
		this(context, list, R.layout.item_goods);
	}

	GoodsListAdapter(Context context, List<GoodsListBean> list, int layout) {
		super(context, list, layout);
	}

	@Override
	void bindView(View view, GoodsListBean item, int position) {
		setText(view, R.id.goods_name, item.getName());
		setText(view, R.id.goods_price, "￥" + item.getPrice());
	}
}
