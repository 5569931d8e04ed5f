/*
 * Abstract SQLite cache whose subclasses choose the database name, the item table and its columns.
 * Every database gets two fixed tables, for categories and areas, with the same four text columns,
 * plus one item table keyed on its first column. replaceClasses wipes a table and writes the new
 * list in one transaction. keepItems updates rows whose id is already stored and inserts the
 * others, so earlier pages stay when later ones arrive. All methods are synchronized on the
 * helper, and reads return rows in rowid order, where an updated row keeps its original place.
 */
package com.renrorio.zyjcw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.zyjcw.beans.CityArea;
import com.renrorio.zyjcw.beans.ClassBeans;
import com.renrorio.zyjcw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线缓存：分类与区域列表（每次整体替换）和列表条目（按 id 保留，后面的页追加进来）
 */
abstract class CacheSqliteHelper extends SQLiteOpenHelper {

	static final String CLASS_TABLE = "class_list";
	static final String AREA_TABLE = "area_list";

	private final String itemTable;
	private final String[] itemColumns;

	/**
	 * @param itemColumns
	 *            条目表的列，第一列为 id
	 */
	CacheSqliteHelper(Context context, String dbName, String itemTable,
			String... itemColumns) {
		// Version 1 with an empty onUpgrade: the tables are only built when the database file is
		// first created.
		super(context, dbName, null, 1);
		this.itemTable = itemTable;
		this.itemColumns = itemColumns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + CLASS_TABLE
				+ " (id TEXT, name TEXT, count TEXT, citylist TEXT)");
		db.execSQL("CREATE TABLE " + AREA_TABLE
				+ " (id TEXT, name TEXT, count TEXT, citylist TEXT)");
		// The first column becomes the primary key that keepItems matches on, so at least one
		// column is required; for example, columns ("id", "name") give "CREATE TABLE t (id TEXT
		// PRIMARY KEY, name TEXT)".
		StringBuilder sql = new StringBuilder("CREATE TABLE " + itemTable
				+ " (" + itemColumns[0] + " TEXT PRIMARY KEY");
		for (int i = 1; i < itemColumns.length; i++) {
			sql.append(", ").append(itemColumns[i]).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 用新列表替换表中原有的分类或区域 */
	synchronized void replaceClasses(String table, List<ClassBeans> list) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction, so an exception before
		// setTransactionSuccessful leaves the old rows in place.
		db.beginTransaction();
		try {
			// A null where clause deletes every row in the table.
			db.delete(table, null, null);
			for (ClassBeans bean : list) {
				ContentValues values = new ContentValues();
				values.put("id", bean.getId());
				values.put("name", bean.getName());
				values.put("count", bean.getCount());
				// The area list is stored as one JSON text column, and as null when the bean has
				// none.
				values.put("citylist", cityListToJson(bean.getCitylist()));
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	synchronized List<ClassBeans> readClasses(String table) {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		// A null column list selects every column, so the getString indexes depend on the create
		// order: id, name, count, citylist.
		Cursor cursor = getReadableDatabase().query(table, null, null, null,
				null, null, "rowid");
		while (cursor.moveToNext()) {
			ClassBeans bean = new ClassBeans();
			bean.setId(cursor.getString(0));
			bean.setName(cursor.getString(1));
			bean.setCount(cursor.getString(2));
			bean.setCitylist(jsonToCityList(cursor.getString(3)));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 按 id 保存条目：已有的更新，新的追加 */
	synchronized void keepItems(List<String[]> rows) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String[] row : rows) {
				ContentValues values = new ContentValues();
				// Each row must hold at least as many values as itemColumns, in the same order.
				for (int i = 0; i < itemColumns.length; i++) {
					values.put(itemColumns[i], row[i]);
				}
				// update returns the number of rows changed; zero means the id is new, so the row
				// is inserted. For example, if page 2 repeats one stored id, that row is updated
				// in place and the rest are appended.
				if (db.update(itemTable, values, itemColumns[0] + " = ?",
						new String[] { row[0] }) == 0) {
					db.insert(itemTable, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	synchronized List<String[]> readItems() {
		List<String[]> rows = new ArrayList<String[]>();
		// Naming the columns keeps the cursor indexes aligned with itemColumns.
		Cursor cursor = getReadableDatabase().query(itemTable, itemColumns,
				null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			String[] row = new String[itemColumns.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	private static String cityListToJson(List<CityArea> citylist) {
		if (citylist == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (CityArea area : citylist) {
				array.put(new JSONObject().put("cityid", area.getCityid())
						.put("count", area.getCount()));
			}
		} catch (JSONException e) {
			// A put failure is only logged; the array is returned with the entries added so far.
			e.printStackTrace();
		}
		return array.toString();
	}

	private static ArrayList<CityArea> jsonToCityList(String json) {
		// null stays null, so a bean saved without a list reads back without one, which is
		// distinct from an empty list.
		if (json == null) {
			return null;
		}
		try {
			return Utils.analyCityList(new JSONArray(json));
		} catch (JSONException e) {
			// Text that cannot be parsed gives an empty list instead of null.
			e.printStackTrace();
			return new ArrayList<CityArea>();
		}
	}
}
