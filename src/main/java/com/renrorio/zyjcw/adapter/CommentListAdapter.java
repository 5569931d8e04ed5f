/*
 * Binds each Comment's name, time and content to the three text views of an item_comment row. Rows
 * are reused by BaseListAdapter, and all three texts are set every time, so no old text stays
 * behind.
 */
package com.renrorio.zyjcw.adapter;

import android.content.Context;
import android.view.View;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.beans.Comment;

import java.util.List;

/**
 * 商品评价列表
 */
public class CommentListAdapter extends BaseListAdapter<Comment> {

	public CommentListAdapter(Context context, List<Comment> list) {
		super(context, list, R.layout.item_comment);
	}

	@Override
	void bindView(View view, Comment item, int position) {
		setText(view, R.id.comment_name, item.getName());
		setText(view, R.id.comment_time, item.getTime());
		setText(view, R.id.comment_content, item.getContent());
	}
}
