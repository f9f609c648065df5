/*
 * Owns the SQLite file, which has one table of text columns time, low, aver and hight keyed by an
 * autoincrement _id, and maps its rows to Temperature objects. insert and query always fetch the
 * writable database. The id-based query and delete paths instead reuse the db field, filled by
 * onCreate or on first use. queryData and deleteData wrap these calls as the higher-level entry
 * points.
 */
package com.fentalia.temperature.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fentalia.temperature.model.Temperature;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	// 数据库名称
	private static final String DB_NAME = "temperature.db";

	// 数据库表名称
	private static final String TBL_NAME = "temperature";

	// id
	public static final String ID = "_id";

	// 时间
	public static final String TIME = "time";

	// 低温
	public static final String LOW = "low";

	// 平均温度
	public static final String AVER = "aver";

	// 最高温度
	public static final String HIGHT = "hight";

	private static final String CREATE_TBL = " create table  " + TBL_NAME + "("
			+ ID + " integer primary key autoincrement," + TIME + " text,"
			+ LOW + " text," + AVER + " text, " + HIGHT + " text) ";

	private SQLiteDatabase db;

	public DBHelper(Context c) {
		// Schema version 2. onUpgrade does nothing, so a version bump keeps the existing table
		// unchanged.
		super(c, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the database that SQLiteOpenHelper passes in while creating the schema, so later
		// calls that check db for null reuse it.
		this.db = db;
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Inserts through the helper's open database, which the db field may share, so it stays open.
	 * SQLiteDatabase.insert reports failure as -1, which is dropped here.
	 */
	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, values);
	}

	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();
		return db.query(TBL_NAME, null, null, null, null, null, null);
	}

	public Cursor query(int id, int top) {
		String args[] = { id + "" };
		// The id is bound as a parameter while top is concatenated into the SQL. The result holds
		// rows whose _id is greater than id, at most top of them; id 10 and top 5 give up to five
		// rows past id 10.
		String sql = "SELECT * FROM " + TBL_NAME
				+ " where " + ID + " > " + "?" + " LIMIT " + top;

		if (db == null) {
			db = getWritableDatabase();
		}
		return db.rawQuery(sql, args);
	}

	public void del(int id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Closes the database cached in db when present; while db is still null it does nothing.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	public void insertdata(String time, String low, String aver, String hight) {
		ContentValues values = new ContentValues();
		values.put(TIME, time);
		values.put(LOW, low);
		values.put(AVER, aver);
		values.put(HIGHT, hight);
		insert(values);
	}

	/**
	 * Reads every row into a new list and closes the cursor; an empty table yields an empty list.
	 */
	public ArrayList<Temperature> queryData() {
		ArrayList<Temperature> list = new ArrayList<Temperature>();
		Cursor c = query();
		while (c.moveToNext()) {
			Temperature entry = new Temperature();
			entry._id = c.getInt(c.getColumnIndex(ID));
			entry.time = c.getString(c.getColumnIndex(TIME));
			entry.low = c.getString(c.getColumnIndex(LOW));
			entry.aver = c.getString(c.getColumnIndex(AVER));
			entry.hight = c.getString(c.getColumnIndex(HIGHT));
			list.add(entry);
		}
		c.close();
		return list;
	}

	public ArrayList<Temperature> queryData(int id, int top) {
		ArrayList<Temperature> list = new ArrayList<Temperature>();
		Cursor c = query(id, top);
		while (c.moveToNext()) {
			Temperature entry = new Temperature();
			entry._id = c.getInt(c.getColumnIndex(ID));
			entry.time = c.getString(c.getColumnIndex(TIME));
			entry.low = c.getString(c.getColumnIndex(LOW));
			entry.aver = c.getString(c.getColumnIndex(AVER));
			entry.hight = c.getString(c.getColumnIndex(HIGHT));
			list.add(entry);
		}
		c.close();
		return list;
	}

	/** 删除温度记录 */
	public int deleteData(int id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 根据id集合执行批量删除
	 * 
	 * @param ids
	 * @return 影响行数
	 */
	public int deleteData(int[] ids) {
		// Builds the clause from int values only, so no quoting is needed: ids {3, 5, 9} give "_id
		// in (3,5,9)". It returns the number of rows removed. Null or empty input logs and returns
		// 0 without touching the database.
		if (ids != null && ids.length > 0) {
			StringBuilder sql = new StringBuilder();
			sql.append(DBHelper.ID + " in (");
	        for(int i = 0; i < ids.length; i++) {
	        	sql.append("" + ids[i]);
	            if(i != ids.length - 1) {
	            	sql.append(",");
	            }
	        }
	        sql.append(")");
	        String strSql = sql.toString();
	        Log.e("TAG", "批量删除sql为：" + strSql);
	        db = getWritableDatabase();
	        int result = db.delete(TBL_NAME, strSql, null);
	        Log.e("TAG", "批量删除结果：" + result);
	        return result;
		} else {
			Log.e(TAG, "传入ID参数列表为空或为0");
		}
		return 0;
	}
}
