/*
 * Plain holder for a category or area: id, name and count as strings, plus an optional list of
 * per-area counts. The cache helper stores that list as one JSON text column and rebuilds it on
 * read, leaving it null when none was saved.
 */
package com.renrorio.zyjcw.beans;

import java.util.ArrayList;

/**
 * 分类或区域，count 为数量，citylist 为该分类在各区域下的数量
 */
public class ClassBeans {

	private String id;
	private String name;
	private String count;
	private ArrayList<CityArea> citylist;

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}

	public void setCitylist(ArrayList<CityArea> citylist) {
		this.citylist = citylist;
	}
}
