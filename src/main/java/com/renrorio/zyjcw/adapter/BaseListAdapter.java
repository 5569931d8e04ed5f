/*
 * Shared base for the list adapters. It holds the data list and the row layout, inflates a row
 * only when the ListView offers no view to reuse, and hands each row to the subclass's bindView. A
 * null list counts as zero rows, and setMoreMerchantInfo appends a page in place.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的公共部分：数据集合、条目布局和追加数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	private int layout;

	BaseListAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	/** 追加下一页数据 */
	public void setMoreMerchantInfo(List<T> more) {
		// Creates a list when the adapter was built with null, so the first page can be appended;
		// more must not be null. The caller still has to call notifyDataSetChanged to redraw.
		if (list == null) {
			list = new ArrayList<T>();
		}
		list.addAll(more);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false leaves the row unattached; the ListView adds it itself.
			convertView = LayoutInflater.from(context).inflate(layout, parent,
					false);
		}
		bindView(convertView, list.get(position), position);
		return convertView;
	}

	/** 把一条数据显示到条目上 */
	abstract void bindView(View view, T item, int position);

	/**
	 * Assumes the view with that id is a TextView, and returns it so the caller can style it
	 * further.
	 */
	static TextView setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(text);
		return textView;
	}
}
