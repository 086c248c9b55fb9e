/*
 * Reads province and city names and ids from a database reached through DBHelper, which
 * createDBAdapter prepares once and keeps open in a static instance. Every query runs on the db
 * field that openDB sets, so openDB must have run before any lookup, as createDBAdapter ensures.
 * getData returns all provinces in _id order, each filled with its cities through getCitys. The
 * other methods map one id to a name, or one name to an id.
 */
package com.dradevel.cn.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private Context context = null;
	private DBHelper dbHelper = null;
	/**
	 * Single shared adapter; closeDB clears it, so the next createDBAdapter builds and opens a new
	 * one.
	 */
	private static DBAdapter dbAdapter = null;
	public static String PROVINCE_TABLE = "province";
	public static String CITY_TABLE = "city";
	private SQLiteDatabase db;

	private DBAdapter(Context context) {
		this.context = context;
		this.dbHelper = new DBHelper(this.context);
	}

	/**
	 * Only the first call's context is used; later calls return the existing adapter whatever
	 * context they pass.
	 */
	public static DBAdapter createDBAdapter(Context context) {
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(context);
			dbAdapter.openDB();
		}
		return dbAdapter;
	}

	public void openDB() {

		if (this.dbHelper == null)
			throw new IllegalArgumentException("请先初始化数据库");
		try {
			// An IOException from createDataBase is printed and swallowed, and the writable
			// database is opened anyway.
			this.dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.db = this.dbHelper.getWritableDatabase();
	}

	public void closeDB() {
		if (dbAdapter != null) {
			this.dbHelper.close();
			dbAdapter = null;
		}
	}

	/**
	 * 获取所有省份数据
	 * 
	 * @return
	 */
	public List<ProvincesInfo> getData() {
		List<ProvincesInfo> data = new ArrayList<ProvincesInfo>();
		Cursor cursor = this.db.query(PROVINCE_TABLE, new String[] { "_id",
				"p_name" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			int pid = cursor.getInt(cursor.getColumnIndex("_id"));
			String pname = cursor.getString(cursor.getColumnIndex("p_name"));
			ProvincesInfo info = new ProvincesInfo();
			info.setPid(pid);
			info.setPname(pname);
			data.add(info);
		}
		
		// Cities are loaded after the province cursor has been read through, one city query per
		// province.
		for(ProvincesInfo pro : data){
			int pid = pro.getPid();
			pro.setCitys(getCitys(pid));
		}
		return data;
	}

	/**
	 * 根据省份id获取城市数据
	 * 
	 * @param pid
	 * @return
	 */
	public List<AeraInfo> getCitys(int pid) {
		List<AeraInfo> ret = new ArrayList<AeraInfo>();
		Cursor cursor = this.db.rawQuery(
				"select * from city where c_province_id=?",
				new String[] { pid + "" });
		while(cursor.moveToNext()){
			int cid = cursor.getInt(cursor.getColumnIndex("_id"));
			String cname = cursor.getString(cursor.getColumnIndex("c_name"));
			AeraInfo info = new AeraInfo();
			info.setId(cid+"");
			info.setName(cname);
			ret.add(info);
		}
		return ret;
	}

	/**
	 * 根据id获取省份名称
	 * 
	 * @param pid
	 * @return
	 */
	public String getProviceName(int pid) {
		String pname = null;
		Cursor cursor = this.db.rawQuery(
				"select p_name from province where _id=?",
				new String[] { pid + "" });
		// No matching row leaves the result null; if several rows match, the last one read wins.
		while (cursor.moveToNext()) {
			pname = cursor.getString(cursor.getColumnIndex("p_name"));
		}
		return pname;
	}

	/**
	 * 根据id获取城市名称
	 * 
	 * @param cid
	 * @return
	 */
	public String getCityName(int cid) {
		String cname = null;
		Cursor cursor = this.db.rawQuery(
				"select c_name from city where _id=?",
				new String[] { cid + "" });
		while (cursor.moveToNext()) {
			cname = cursor.getString(cursor.getColumnIndex("c_name"));
		}
		return cname;
	}
	
	/**
	 * 根据省份名字获取id
	 * @param pName
	 * @return
	 */
	public int getProvinceId(String pName) {
		// -1 means no province has that name; with duplicate names the id of the last row read is
		// returned.
		int pId = -1;
		Cursor cursor = this.db.rawQuery(
				"select _id from province where p_name=?",
				new String[] { pName });
		while (cursor.moveToNext()) {
			pId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		return pId;
	}
	
	/**
	 * 根据城市名字获取id
	 * @param cName
	 * @return
	 */
	public int getCityId(String cName) {
		// -1 means no city has that name; if city names repeat across provinces, the last row read
		// decides the id.
		int cId = -1;
		Cursor cursor = this.db.rawQuery(
				"select _id from city where c_name=?",
				new String[] { cName });
		while (cursor.moveToNext()) {
			cId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		return cId;
	}
	
}
