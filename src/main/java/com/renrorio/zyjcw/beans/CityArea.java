/*
 * Holds one area id with its count as text; the cache helper writes and reads these as the
 * "cityid" and "count" JSON fields.
 */
package com.renrorio.zyjcw.beans;

/**
 * 分类在某区域下的数量
 */
public class CityArea {

	private String cityid;
	private String count;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
