/*
 * SubmitOrderActivity walks each shop entry and then its orderList, drawing one line per item. It
 * builds orderInfo from each item's e_uid, gid, count and price. Of the shop-level fields, only
 * name and freight are read there. All values stay strings, so a freight such as "5" is appended
 * to the display text without parsing.
 */
package com.renrorio.zyjcw.beans;

import java.util.List;

/**
 * 订单：商家一级（name, freight, totalPrice, e_uid, tel, orderList）与商品条目（count, goodsName, price, icon, nature, gid）共用
 */
public class Order {

	private String name;
	private String freight;
	/**
	 * Kept as text and separate from the intent's totalPrice, which is what SubmitOrderActivity
	 * displays and submits.
	 */
	private String totalPrice;
	private String e_uid;
	private String tel;
	private String count;
	private String goodsName;
	private String price;
	private String icon;
	private String nature;
	private String gid;
	/**
	 * Only shop entries are expected to set this; an item leaves it null and must not be iterated.
	 */
	private List<Order> orderList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}
}
