package com.dradevel.cn.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local province/city database that DBAdapter reads: tables province(_id, p_name) and
 * city(_id, c_name, c_province_id), filled on first use from assets/province_city.txt
 * (tab-separated lines "P id name" and "C id name province_id").
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "province_city.db";
	private static final String DATA_FILE = "province_city.txt";
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table province(_id integer primary key, p_name text)");
		db.execSQL("create table city(_id integer primary key, c_name text, c_province_id integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Loads the provinces and cities from the data file when the tables are still empty.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, DBAdapter.PROVINCE_TABLE) > 0) {
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
		db.beginTransaction();
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields.length < 3) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("_id", Integer.parseInt(fields[1]));
				if ("P".equals(fields[0])) {
					values.put("p_name", fields[2]);
					db.insert(DBAdapter.PROVINCE_TABLE, null, values);
				} else if ("C".equals(fields[0]) && fields.length > 3) {
					values.put("c_name", fields[2]);
					values.put("c_province_id", Integer.parseInt(fields[3]));
					db.insert(DBAdapter.CITY_TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			in.close();
		}
	}
}
