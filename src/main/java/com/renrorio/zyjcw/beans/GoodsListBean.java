/*
 * Plain holder for one goods list row: id, name, price and icon, all strings. GoodsListAdapter
 * shows only the name and price.
 */
package com.renrorio.zyjcw.beans;

/**
 * 商品列表项
 */
public class GoodsListBean {

	private String id;
	private String name;
	private String price;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
