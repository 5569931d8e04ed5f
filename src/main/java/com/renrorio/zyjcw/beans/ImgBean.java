/*
 * Holds one goods image path as a string, with no checking.
 */
package com.renrorio.zyjcw.beans;

/**
 * 商品图片
 */
public class ImgBean {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
