/*
 * Caches goods categories, areas and goods rows in goods.db through CacheSqliteHelper. Categories
 * and areas go through the shared class helpers under CLASS_TABLE and AREA_TABLE. Each goods bean
 * is flattened to a String array and rebuilt from one. The array order id, name, price, icon
 * matches the column names passed to the superclass constructor, and getGoodsList reads rows back
 * by those same indices 0 to 3.
 */
package com.renrorio.zyjcw.db;

import android.content.Context;

import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的离线缓存：商品分类、区域和商品
 */
public class GoodsSqliteHelper extends CacheSqliteHelper {

	public GoodsSqliteHelper(Context context) {
		super(context, "goods.db", "goods", "id", "name", "price", "icon");
	}

	public void addGoodsClass(List<ClassBeans> list) {
		replaceClasses(CLASS_TABLE, list);
	}

	public List<ClassBeans> getGoodsClass() {
		return readClasses(CLASS_TABLE);
	}

	public void addArea(List<ClassBeans> list) {
		replaceClasses(AREA_TABLE, list);
	}

	public List<ClassBeans> getArea() {
		return readClasses(AREA_TABLE);
	}

	public void addGoodsList(List<GoodsListBean> list) {
		List<String[]> rows = new ArrayList<String[]>();
		for (GoodsListBean bean : list) {
			rows.add(new String[] { bean.getId(), bean.getName(),
					bean.getPrice(), bean.getIcon() });
		}
		keepItems(rows);
	}

	public List<GoodsListBean> getGoodsList() {
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		for (String[] row : readItems()) {
			GoodsListBean bean = new GoodsListBean();
			bean.setId(row[0]);
			bean.setName(row[1]);
			bean.setPrice(row[2]);
			bean.setIcon(row[3]);
			list.add(bean);
		}
		return list;
	}
}
