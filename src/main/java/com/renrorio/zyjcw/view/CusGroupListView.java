/*
 * Makes a ListView report the height of all its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.renrorio.zyjcw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：测量时展开全部行，不自己滚动。
 */
public class CusGroupListView extends ListView {

	public CusGroupListView(Context context) {
		super(context);
	}

	public CusGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不限，量出所有行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// AT_MOST with a huge size lets ListView add up every row's height. The shift keeps that
		// size inside the bits MeasureSpec leaves beside its mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
