/*
 * Adapts ClassBeans to item_class rows that show a name and, optionally, a count. The selected
 * row's name is blue and the others are black.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;
import android.view.View;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.ClassBeans;

import java.util.List;

/**
 * 分类或区域弹窗列表：名称和数量，选中项显示为蓝色
 */
public class ClassListAdapter extends BaseListAdapter<ClassBeans> {

	/**
	 * -1 matches no position, so no row is highlighted until changeSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private boolean showCount;

	public ClassListAdapter(Context context, List<ClassBeans> list) {
		this(context, list, true);
	}

	ClassListAdapter(Context context, List<ClassBeans> list, boolean showCount) {
		super(context, list, R.layout.item_class);
		this.showCount = showCount;
	}

	public void changeSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws every row so the previously selected name goes back to black.
		notifyDataSetChanged();
	}

	@Override
	void bindView(View view, ClassBeans item, int position) {
		setText(view, R.id.class_name, item.getName()).setTextColor(
				context.getResources().getColor(
						position == selectedPosition ? R.color.select_blue
								: R.color.black));
		// Set to "" rather than skipped, so a reused row never keeps the count of an earlier item.
		setText(view, R.id.class_count, showCount ? item.getCount() : "");
	}
}
