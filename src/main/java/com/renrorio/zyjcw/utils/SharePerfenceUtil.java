/*
 * Reads and writes a few values in one private SharedPreferences file, which each method opens
 * anew by name. Missing values fall back to defaults: false for the update flags, 0 for update
 * times, empty strings for the coordinates and null for the user.
 */
package com.renrorio.zyjcw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.zyjcw.beans.LocationInfo;
import com.renrorio.zyjcw.beans.UserInfo;

/**
 * 本地保存的设置：数据更新标记、更新时间、定位与登录用户
 */
public class SharePerfenceUtil {

	private static final String NAME = "zyjcw";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 商品分类数据是否需要更新 */
	public static boolean getUpdateGoodsData(Context context) {
		return getPreferences(context).getBoolean("update_goods_data", false);
	}

	/** 商家分类数据是否需要更新 */
	public static boolean getUpdateMerchantData(Context context) {
		return getPreferences(context).getBoolean("update_merchant_data", false);
	}

	/** 列表上次更新的时间 */
	public static long getUpdateTime(Context context, String key) {
		// Each list keeps its own time under update_time_ followed by its key; 0 means no time has
		// been stored.
		return getPreferences(context).getLong("update_time_" + key, 0);
	}

	public static void setUpdateTime(Context context, long time, String key) {
		getPreferences(context).edit().putLong("update_time_" + key, time)
				.commit();
	}

	/** 定位信息，未定位时经纬度为空串 */
	public static LocationInfo getLocationInfo(Context context) {
		LocationInfo info = new LocationInfo();
		info.setLon(getPreferences(context).getString("lon", ""));
		info.setLat(getPreferences(context).getString("lat", ""));
		return info;
	}

	/** 登录用户，未登录时 id 为 null */
	public static UserInfo getUserInfo(Context context) {
		UserInfo user = new UserInfo();
		user.setId(getPreferences(context).getString("user_id", null));
		user.setName(getPreferences(context).getString("user_name", null));
		return user;
	}

	public static void setUserInfo(Context context, UserInfo user) {
		// commit writes synchronously on the calling thread. A null id is stored as a removal, so
		// getUserInfo then sees null again.
		getPreferences(context).edit().putString("user_id", user.getId())
				.putString("user_name", user.getName()).commit();
	}
}
