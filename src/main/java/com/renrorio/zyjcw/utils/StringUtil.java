/*
 * Formats epoch milliseconds as a 24-hour time of day in the default time zone, dropping the date.
 */
package com.renrorio.zyjcw.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * 毫秒时间转为 "HH:mm:ss"
	 */
	public static String pareHMSData(long time) {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
