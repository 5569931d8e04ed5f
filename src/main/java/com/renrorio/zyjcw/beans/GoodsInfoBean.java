/*
 * Holds one goods item's detail as strings exactly as received, plus a list of Comment objects. No
 * getter converts anything, so a price such as "12.50" stays text and callers must parse it before
 * doing any arithmetic.
 */
package com.renrorio.zyjcw.beans;

import java.util.List;

/**
 * 商品详情
 */
public class GoodsInfoBean {

	private String id;
	private String name;
	/**
	 * Kept as text; nothing here ties it to originalPrice or discount.
	 */
	private String price;
	private String originalPrice;
	private String discount;
	private String details;
	private String attribute;
	private String collect;
	/**
	 * Same field name as on Order items, where SubmitOrderActivity sends it as "e_uid" for each
	 * item.
	 */
	private String e_uid;
	private String tel;
	private String icon;
	private String nature;
	private String company;
	private String postage;
	/**
	 * Stays null until set; nothing here substitutes an empty list.
	 */
	private List<Comment> commentList;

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

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
