/*
 * Turns server JSON strings into bean objects with org.json. Each analy method parses the text,
 * takes one required array or object by name, and copies its fields one by one. Required lookups
 * throw JSONException when the key is missing or has the wrong type, while optString fills absent
 * fields with an empty string. analygetInforClassList and analyGoodsInfo hand their nested arrays
 * to analyCityList and analyComments.
 */
package com.renrorio.zyjcw.utils;

import com.renrorio.zyjcw.beans.CityArea;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.Comment;
import com.renrorio.zyjcw.beans.GoodsInfoBean;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.beans.ImgBean;
import com.renrorio.zyjcw.beans.MerchantListBean;
import com.renrorio.zyjcw.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON
 */
public class Utils {

	/** 商品列表 */
	public static List<GoodsListBean> analyGoodsList(String res)
			throws JSONException {
		// getJSONArray throws when goods_list is absent. optString also turns numbers into text,
		// so an id of 5 becomes "5".
		JSONArray array = new JSONObject(res).getJSONArray("goods_list");
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			GoodsListBean bean = new GoodsListBean();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setPrice(obj.optString("price"));
			bean.setIcon(obj.optString("icon"));
			list.add(bean);
		}
		return list;
	}

	/** 商家列表 */
	public static List<MerchantListBean> analyMerchantList(String res)
			throws JSONException {
		// The same rules as the goods list apply here, under enterprise_list.
		JSONArray array = new JSONObject(res).getJSONArray("enterprise_list");
		List<MerchantListBean> list = new ArrayList<MerchantListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MerchantListBean bean = new MerchantListBean();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setAddress(obj.optString("address"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 分类或区域列表
	 * 
	 * @param key
	 *            返回内容中数组的名称
	 */
	public static List<ClassBeans> analygetInforClassList(String res,
			String key) throws JSONException {
		// One parser serves both categories and areas, so the caller names the array.
		JSONArray array = new JSONObject(res).getJSONArray(key);
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ClassBeans bean = new ClassBeans();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setCount(obj.optString("count"));
			// citylist is optional: when it is absent or not an array, the bean's city list is
			// left unset rather than empty.
			JSONArray cities = obj.optJSONArray("citylist");
			if (cities != null) {
				bean.setCitylist(analyCityList(cities));
			}
			list.add(bean);
		}
		return list;
	}

	/** 分类下各区域的数量：[{"cityid","count"}] */
	public static ArrayList<CityArea> analyCityList(JSONArray cities)
			throws JSONException {
		ArrayList<CityArea> citylist = new ArrayList<CityArea>();
		for (int i = 0; i < cities.length(); i++) {
			CityArea area = new CityArea();
			// Each entry must be an object, or getJSONObject throws.
			area.setCityid(cities.getJSONObject(i).optString("cityid"));
			area.setCount(cities.getJSONObject(i).optString("count"));
			citylist.add(area);
		}
		return citylist;
	}

	/** 商品详情 */
	public static GoodsInfoBean analyGoodsInfo(String res) throws JSONException {
		JSONObject obj = new JSONObject(res).getJSONObject("goods_info");
		GoodsInfoBean bean = new GoodsInfoBean();
		bean.setId(obj.optString("id"));
		bean.setName(obj.optString("name"));
		bean.setPrice(obj.optString("price"));
		bean.setOriginalPrice(obj.optString("originalPrice"));
		// discount, collect, e_uid and tel fall back to null instead of an empty string, so a
		// caller can tell an absent field from a blank one.
		bean.setDiscount(obj.optString("discount", null));
		bean.setDetails(obj.optString("details"));
		bean.setAttribute(obj.optString("attribute"));
		bean.setCollect(obj.optString("collect", null));
		bean.setE_uid(obj.optString("e_uid", null));
		bean.setTel(obj.optString("tel", null));
		bean.setIcon(obj.optString("icon"));
		bean.setNature(obj.optString("nature"));
		bean.setCompany(obj.optString("company"));
		bean.setPostage(obj.optString("postage"));
		// A missing commentList gives an empty list, because analyComments checks for null.
		bean.setCommentList(analyComments(obj.optJSONArray("commentList")));
		return bean;
	}

	/** 商品图片 */
	public static List<ImgBean> analyImgBean(String res) throws JSONException {
		// Every file_list entry must be an object, and only path is read from it.
		JSONArray array = new JSONObject(res).getJSONArray("file_list");
		List<ImgBean> list = new ArrayList<ImgBean>();
		for (int i = 0; i < array.length(); i++) {
			ImgBean bean = new ImgBean();
			bean.setPath(array.getJSONObject(i).optString("path"));
			list.add(bean);
		}
		return list;
	}

	/** 操作结果码 */
	public static String analyCheck(String res) throws JSONException {
		// getString throws when code is missing.
		return new JSONObject(res).getString("code");
	}

	/** 登录返回的用户，登录失败为 null */
	public static UserInfo analyUser(String res) throws JSONException {
		// A missing or non-object user means the login failed and gives null. A user without an id
		// throws instead.
		JSONObject obj = new JSONObject(res).optJSONObject("user");
		if (obj == null) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.setId(obj.getString("id"));
		user.setName(obj.optString("name"));
		return user;
	}

	/** 评价列表 */
	public static List<Comment> analyCommentList(String res)
			throws JSONException {
		return analyComments(new JSONObject(res).getJSONArray("comment_list"));
	}

	private static List<Comment> analyComments(JSONArray array)
			throws JSONException {
		List<Comment> list = new ArrayList<Comment>();
		// The null check in the loop condition makes a null array yield an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Comment comment = new Comment();
			comment.setName(obj.optString("name"));
			comment.setContent(obj.optString("content"));
			comment.setTime(obj.optString("time"));
			list.add(comment);
		}
		return list;
	}
}
