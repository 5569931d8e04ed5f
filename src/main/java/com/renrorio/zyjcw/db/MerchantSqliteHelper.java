/*
 * Caches merchant categories, areas and merchants in merchant.db through CacheSqliteHelper, the
 * same way the goods cache does but with three item columns. Categories and areas are stored
 * through the shared class helpers under CLASS_TABLE and AREA_TABLE. Each merchant bean becomes an
 * id, name, address array, in the order of the column names given to the superclass.
 * getMerchantList rebuilds the beans by reading indices 0 to 2.
 */
package com.renrorio.zyjcw.db;

import android.content.Context;

import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.MerchantListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表的离线缓存：商家分类、区域和商家
 */
public class MerchantSqliteHelper extends CacheSqliteHelper {

	public MerchantSqliteHelper(Context context) {
		super(context, "merchant.db", "merchant", "id", "name", "address");
	}

	public void addMerchantsClass(List<ClassBeans> list) {
		replaceClasses(CLASS_TABLE, list);
	}

	public List<ClassBeans> getMerchantsClass() {
		return readClasses(CLASS_TABLE);
	}

	public void addArea(List<ClassBeans> list) {
		replaceClasses(AREA_TABLE, list);
	}

	public List<ClassBeans> getArea() {
		return readClasses(AREA_TABLE);
	}

	public void addMerchantList(List<MerchantListBean> list) {
		List<String[]> rows = new ArrayList<String[]>();
		for (MerchantListBean bean : list) {
			rows.add(new String[] { bean.getId(), bean.getName(),
					bean.getAddress() });
		}
		keepItems(rows);
	}

	public List<MerchantListBean> getMerchantList() {
		List<MerchantListBean> list = new ArrayList<MerchantListBean>();
		for (String[] row : readItems()) {
			MerchantListBean bean = new MerchantListBean();
			bean.setId(row[0]);
			bean.setName(row[1]);
			bean.setAddress(row[2]);
			list.add(bean);
		}
		return list;
	}
}
