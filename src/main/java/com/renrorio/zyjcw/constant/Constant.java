package com.renrorio.zyjcw.constant;

import android.os.Environment;

import com.renrorio.zyjcw.beans.Order;

import java.util.List;

/**
 * 全局常量与页面间共享的数据
 */
public class Constant {

	/** 是否从首页分类进入商品列表 */
	public static boolean fromhome = false;
	/** 首页选中的分类id */
	public static String id = "";
	/** 首页选中的分类名称 */
	public static String name = "";
	/** 首页选中的分类下标，-1 表示未选 */
	public static int categoryindex = -1;

	/** 立即购买时待提交的订单 */
	public static List<Order> cacheOrderlist;

	/** 应用在外部存储上的目录 */
	public static final String APP_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/zyjcw/";
	/** 图片缓存目录 */
	public static final String IMG_CACHE_PATH = APP_PATH + "imgcache/";
	/** 分享用的屏幕截图 */
	public static final String PRINTSCREEN_PATH = APP_PATH + "PrintScreen.png";
	/** 分享链接：应用在应用市场中的页面 */
	public static final String DOWN_APK_PATH = "market://details?id=com.renrorio.zyjcw";
	/** 分享文字 */
	public static final String SHOW_CONTENT = "我在这里找到了好货源，快来看看吧！";
}
