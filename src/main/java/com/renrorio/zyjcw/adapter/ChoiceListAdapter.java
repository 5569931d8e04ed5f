/*
 * Uses the same rows as ClassListAdapter but leaves the count blank, so only names and the
 * selection color show.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;

import com.renrorio.zyjcw.beans.ClassBeans;

import java.util.List;

/**
 * 排序弹窗列表：只显示名称，选中项显示为蓝色
 */
public class ChoiceListAdapter extends ClassListAdapter {

	public ChoiceListAdapter(Context context, List<ClassBeans> list) {
		super(context, list, false);
	}
}
