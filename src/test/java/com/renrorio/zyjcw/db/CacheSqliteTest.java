/*
 * Checks the SQLite caches directly, without the UI. Category and area lists each replace the
 * stored list whole and keep per-area counts. List rows merge by id, so a later page adds new rows
 * and updates repeated ones. An order is stored as one order_item row per goods, carrying its
 * shop's e_uid and name.
 */
package com.renrorio.zyjcw.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.renrorio.zyjcw.ShopTestCase;
import com.renrorio.zyjcw.beans.CityArea;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.beans.MerchantListBean;
import com.renrorio.zyjcw.beans.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CacheSqliteTest extends ShopTestCase {

	/**
	 * Builds a bean named "n" plus its id. A citylist is set only when cities are given, so a bean
	 * made without them has none.
	 */
	private static ClassBeans area(String id, String count, CityArea... cities) {
		ClassBeans bean = new ClassBeans();
		bean.setId(id);
		bean.setName("n" + id);
		bean.setCount(count);
		if (cities.length > 0) {
			bean.setCitylist(new ArrayList<CityArea>(Arrays.asList(cities)));
		}
		return bean;
	}

	private static GoodsListBean goods(String id, String price) {
		GoodsListBean bean = new GoodsListBean();
		bean.setId(id);
		bean.setName("g" + id);
		bean.setPrice(price);
		return bean;
	}

	@Test
	public void classAndAreaListsReplaceWhatWasStored() {
		GoodsSqliteHelper db = new GoodsSqliteHelper(app);
		CityArea city = new CityArea();
		city.setCityid("101");
		city.setCount("6");
		db.addGoodsClass(Arrays.asList(area("11", "8", city), area("12", "2")));
		// The second add replaces the first list whole: only 13 remains, and its city count 6
		// survives the round trip.
		db.addGoodsClass(Arrays.asList(area("13", "3", city)));
		List<ClassBeans> classes = db.getGoodsClass();
		assertEquals(1, classes.size());
		assertEquals("13", classes.get(0).getId());
		assertEquals("6", classes.get(0).getCitylist().get(0).getCount());

		// Storing areas leaves the stored categories untouched.
		db.addArea(Arrays.asList(area("101", "8"), area("102", "5")));
		assertEquals(2, db.getArea().size());
		assertEquals(1, db.getGoodsClass().size());
	}

	@Test
	public void listRowsAreKeptByIdAndALaterPageIsAdded() {
		GoodsSqliteHelper db = new GoodsSqliteHelper(app);
		db.addGoodsList(Arrays.asList(goods("1", "1.00"), goods("2", "2.00")));
		// Goods 2 is in both pages. It keeps its place as the second row but takes the later price
		// 2.50, and goods 3 is added after it, making 3 rows.
		db.addGoodsList(Arrays.asList(goods("2", "2.50"), goods("3", "3.00")));
		List<GoodsListBean> rows = db.getGoodsList();
		assertEquals(3, rows.size());
		assertEquals("1", rows.get(0).getId());
		assertEquals("2.50", rows.get(1).getPrice());
		assertEquals("3", rows.get(2).getId());

		MerchantSqliteHelper merchants = new MerchantSqliteHelper(app);
		MerchantListBean m = new MerchantListBean();
		m.setId("4");
		m.setAddress("a");
		// The same merchant passed twice yields one row. Storing merchants leaves the merchant
		// category list empty.
		merchants.addMerchantList(Arrays.asList(m, m));
		assertEquals(1, merchants.getMerchantList().size());
		assertEquals(0, merchants.getMerchantsClass().size());
	}

	@Test
	public void anOrderIsStoredItemByItemWithItsShop() {
		Order shop = new Order();
		shop.setName("s");
		shop.setE_uid("1");
		Order a = new Order();
		a.setGid("1001");
		Order b = new Order();
		b.setGid("1002");
		shop.setOrderList(Arrays.asList(a, b));
		ShopcarSqliteHelper db = new ShopcarSqliteHelper(app);
		db.addOrderList(Arrays.asList(shop));
		// Two goods under one shop give two order_item rows, each with the shop's e_uid and name
		// beside its own gid. The last row is 1002.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT e_uid, shop_name, gid FROM order_item", null);
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("1 s 1002", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
	}
}
