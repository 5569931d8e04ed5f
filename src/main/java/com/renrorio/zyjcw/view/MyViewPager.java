/*
 * A ViewPager subclass that adds no behaviour; the AttributeSet constructor lets layouts inflate
 * it.
 */
package com.renrorio.zyjcw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 商品图片轮播用的ViewPager。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
