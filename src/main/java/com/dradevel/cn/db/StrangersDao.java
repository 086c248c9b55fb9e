/*
 * Stores users seen as strangers in the milustranger table of the shared milu.db, one row per user
 * id. saveStranger writes only id, name, avatar and vip, and getStrangerList reads those four back
 * into UserInfo objects keyed by user id. deleteStranger removes one row.
 */
package com.dradevel.cn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradevel.cn.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class StrangersDao {
	/**
	 * These names must match the ones DbOpenHelper uses to create this table, whose primary key is
	 * user_id.
	 */
	public static final String TABLE_NAME_STRANGER = "milustranger";

	public static final String COLUMN_NAME_ID = "user_id";
	public static final String COLUMN_NAME_NICK = "user_name";
	public static final String COLUMN_NAME_AVATAR = "user_avatar";
	public static final String COLUMN_NAME_SEX = "user_sex";
	public static final String COLUMN_NAME_DEALNUM = "deal_num";
	public static final String COLUMN_NAME_VIP = "vip";
	public static final String COLUMN_NAME_CNAME = "cname";
	public static final String COLUMN_NAME_SCORE = "score";

	private DbOpenHelper dbHelper;

	public StrangersDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 获取陌生人列表
	 *
	 * @return
	 */
	public Map<String, UserInfo> getStrangerList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Unlike the contact and blacklist reads, no index header is set on these users, and the
		// map has no defined order.
		Map<String, UserInfo> users = new HashMap<String, UserInfo>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_STRANGER, null);
			while (cursor.moveToNext()) {
				String user_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String user_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
				String vip = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VIP));

				UserInfo user = new UserInfo();
				user.setId(user_id);
				user.setName(user_name);
				user.setAvatar(avatar);
				user.setVip(vip);

				users.put(user_id, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 保存一个陌生人
	 *
	 * @param user
	 */
	public void saveStranger(UserInfo user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Saving an id that is already stored replaces that whole row, so a field passed as null
		// is stored as NULL rather than kept.
		values.put(COLUMN_NAME_ID, user.getId());
		if (user.getName() != null)
			values.put(COLUMN_NAME_NICK, user.getName());
		if (user.getAvatar() != null)
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		if (user.getVip() != null)
			values.put(COLUMN_NAME_VIP, user.getVip());
		
		if (db.isOpen()) {
			db.replace(TABLE_NAME_STRANGER, null, values);
		}
	}

	/**
	 * 删除一个陌生人
	 *
	 * @param user_id
	 */
	public void deleteStranger(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Only the row with that id is removed; an unknown id changes nothing.
			db.delete(TABLE_NAME_STRANGER, COLUMN_NAME_ID + " = ?", new String[] { user_id });
		}
	}
}
