/*
 * Stores shopping-cart orders in shopcar.db as one flat order_item table. Each Order passed to
 * addOrderList is a shop whose getOrderList holds its goods items. One row is written per item,
 * and the shop's e_uid, name, freight and tel are repeated on every row. A shop with no items
 * therefore leaves no row at all.
 */
package com.renrorio.zyjcw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.zyjcw.beans.Order;

import java.util.List;

/**
 * 本地保存的订单条目，每个条目带上所属商家
 */
public class ShopcarSqliteHelper extends SQLiteOpenHelper {

	private static final String TABLE = "order_item";

	public ShopcarSqliteHelper(Context context) {
		super(context, "shopcar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (e_uid TEXT, shop_name TEXT, freight TEXT, tel TEXT,"
				+ " gid TEXT, goods_name TEXT, price TEXT, count TEXT,"
				+ " icon TEXT, nature TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存订单中每个商家的每个条目 */
	public synchronized void addOrderList(List<Order> orders) {
		SQLiteDatabase db = getWritableDatabase();
		// All inserts share one transaction: if any call throws before setTransactionSuccessful,
		// endTransaction rolls back and none of this batch's rows are kept. The method is
		// synchronized, so two batches from different threads never interleave on this helper.
		db.beginTransaction();
		try {
			for (Order shop : orders) {
				for (Order item : shop.getOrderList()) {
					ContentValues values = new ContentValues();
					values.put("e_uid", shop.getE_uid());
					values.put("shop_name", shop.getName());
					values.put("freight", shop.getFreight());
					values.put("tel", shop.getTel());
					values.put("gid", item.getGid());
					values.put("goods_name", item.getGoodsName());
					values.put("price", item.getPrice());
					values.put("count", item.getCount());
					values.put("icon", item.getIcon());
					values.put("nature", item.getNature());
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
