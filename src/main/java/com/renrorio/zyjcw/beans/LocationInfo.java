/*
 * Holds a longitude and latitude as strings, so callers must parse them before any arithmetic.
 */
package com.renrorio.zyjcw.beans;

/**
 * 定位信息
 */
public class LocationInfo {

	private String lon;
	private String lat;

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
