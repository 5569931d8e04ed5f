/*
 * Plain holder for one comment's author name, content and time, kept as the text received;
 * CommentListAdapter shows each in its own view.
 */
package com.renrorio.zyjcw.beans;

/**
 * 商品评价
 */
public class Comment {

	private String name;
	private String content;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
