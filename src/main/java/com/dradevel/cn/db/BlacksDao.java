/*
 * Keeps the local blacklist of users in the milublacks table of the shared milu.db, plus the
 * disabled group and id lists held in the one-row pref table. saveBlackList swaps the whole table
 * for a new list, and saveBlack and deleteBlack change one row. getBlackList reads every row back
 * into UserInfo objects keyed by user id, each with a computed index header. The disabled lists go
 * through setList and getList, which pack a list into one dollar-separated text column and split
 * it again.
 */
package com.dradevel.cn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.dradevel.cn.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacksDao {
	/**
	 * These table and column names are the ones DbOpenHelper uses to create the blacklist table,
	 * with user_id as its primary key, so a rename has to be made in both places.
	 */
	public static final String TABLE_NAME_BLACK = "milublacks";

	public static final String COLUMN_NAME_ID = "user_id";
	public static final String COLUMN_NAME_NICK = "user_name";
	public static final String COLUMN_NAME_AVATAR = "user_avatar";
	public static final String COLUMN_NAME_SEX = "user_sex";
	public static final String COLUMN_NAME_DEALNUM = "deal_num";
	public static final String COLUMN_NAME_VIP = "vip";
	public static final String COLUMN_NAME_CNAME = "cname";
	public static final String COLUMN_NAME_SCORE = "score";

	/**
	 * Same strings as the pref table DbOpenHelper creates from ContactsDao's constants, so this
	 * class and ContactsDao read and write the same row.
	 */
	public static final String PREF_TABLE_NAME = "pref";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";

	/**
	 * Comes from DbOpenHelper.getInstance, so all DAOs made while that instance lives share one
	 * helper and database.
	 */
	private DbOpenHelper dbHelper;

	public BlacksDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存黑名单列表,先删后添
	 *
	 * @param blacksList
	 */
	public void saveBlackList(List<UserInfo> blacksList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Clearing every row first makes the table hold exactly the given list; an empty list
			// leaves the blacklist empty.
			db.delete(TABLE_NAME_BLACK, null, null);

			for (UserInfo user : blacksList) {
				ContentValues values = new ContentValues();
				// Fields that are null are left out of the values, so those columns are NULL in
				// the freshly inserted row.
				values.put(COLUMN_NAME_ID, user.getId());
				if (user.getName() != null)
					values.put(COLUMN_NAME_NICK, user.getName());
				if (user.getAvatar() != null)
					values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				if (user.getSex() != null)
					values.put(COLUMN_NAME_SEX, user.getSex());
				if (user.getDeal_num() != null)
					values.put(COLUMN_NAME_DEALNUM, user.getDeal_num());
				if (user.getVip() != null)
					values.put(COLUMN_NAME_VIP, user.getVip());
				if (user.getCname() != null)
					values.put(COLUMN_NAME_CNAME, user.getCname());
				if (user.getScore() != null)
					values.put(COLUMN_NAME_SCORE, user.getScore());

				// replace works on the user_id primary key, so if the list holds the same id twice
				// only its last entry is kept.
				db.replace(TABLE_NAME_BLACK, null, values);
			}

		}
	}

	/**
	 * 获取联系人黑名单列表
	 *
	 * @return
	 */
	public Map<String, UserInfo> getBlackList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Keyed by user_id; a HashMap keeps no order, so rows come back in no defined sequence.
		Map<String, UserInfo> users = new HashMap<String, UserInfo>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_BLACK, null);
			while (cursor.moveToNext()) {
				String user_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String user_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
				String sex = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEX));
				String deal_num = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DEALNUM));
				String vip = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VIP));
				String cname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CNAME));
				String score = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCORE));

				UserInfo user = new UserInfo();
				user.setId(user_id);
				user.setName(user_name);
				user.setAvatar(avatar);
				user.setSex(sex);
				user.setDeal_num(deal_num);
				user.setVip(vip);
				user.setCname(cname);
				user.setScore(score);

				String headerName = "";
				if (!TextUtils.isEmpty(user.getName())) {
					headerName = user.getName();
				}
				// A null, empty or digit-leading name gets "#". Otherwise the first character goes
				// through HanziToPinyin, and the first letter of its first token's target,
				// uppercased, becomes the header. For example, a target starting with "z" gives
				// "Z", while one starting with anything outside a to z falls back to "#".
				if (headerName.length() == 0 || Character.isDigit(headerName.charAt(0))) {
					user.setHeader("#");
				} else {
					user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target
							.substring(0, 1).toUpperCase());
					char header = user.getHeader().toLowerCase().charAt(0);
					if (header < 'a' || header > 'z') {
						user.setHeader("#");
					}
				}

				users.put(user_id, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 删除一个黑名单联系人
	 *
	 * @param user_id
	 */
	public void deleteBlack(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes only the row with that user id; an id not in the table deletes nothing.
			db.delete(TABLE_NAME_BLACK, COLUMN_NAME_ID + " = ?", new String[] { user_id });
		}
	}

	/**
	 * 保存一个黑名单联系人
	 *
	 * @param user
	 */
	public void saveBlack(UserInfo user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// REPLACE removes an existing row with the same id before inserting, so a field passed as
		// null here ends up NULL rather than keeping its earlier stored value.
		values.put(COLUMN_NAME_ID, user.getId());
		if (user.getName() != null)
			values.put(COLUMN_NAME_NICK, user.getName());
		if (user.getAvatar() != null)
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		if (user.getSex() != null)
			values.put(COLUMN_NAME_SEX, user.getSex());
		if (user.getDeal_num() != null)
			values.put(COLUMN_NAME_DEALNUM, user.getDeal_num());
		if (user.getVip() != null)
			values.put(COLUMN_NAME_VIP, user.getVip());
		if (user.getCname() != null)
			values.put(COLUMN_NAME_CNAME, user.getCname());
		if (user.getScore() != null)
			values.put(COLUMN_NAME_SCORE, user.getScore());
		if (db.isOpen()) {
			db.replace(TABLE_NAME_BLACK, null, values);
		}
	}

	public void setDisabledGroups(List<String> groups) {
		setList(COLUMN_NAME_DISABLED_GROUPS, groups);
	}

	public List<String> getDisabledGroups() {
		return getList(COLUMN_NAME_DISABLED_GROUPS);

	}

	public void setDisabledIds(List<String> ids) {
		setList(COLUMN_NAME_DISABLED_IDS, ids);
	}

	public List<String> getDisabledIds() {
		return getList(COLUMN_NAME_DISABLED_IDS);
	}

	/**
	 * Appends "$" after each item, so ["a", "b"] becomes "a$b$" and an empty list becomes "".
	 */
	private void setList(String column, List<String> strList) {
		StringBuilder strBuilder = new StringBuilder();

		for (String hxid : strList) {
			strBuilder.append(hxid).append("$");
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(column, strBuilder.toString());

			// With no where clause this updates every pref row, which is the single row
			// DbOpenHelper inserts when it creates the table; if that row were absent nothing
			// would be stored.
			db.update(PREF_TABLE_NAME, values, null, null);
		}
	}

	/**
	 * Returns null rather than an empty list when pref has no row, or when the column is NULL or
	 * "", as it is after setList with an empty list. split drops the trailing empty piece, so
	 * "a$b$" gives ["a", "b"], while an item that itself contained "$" comes back as two items.
	 */
	private List<String> getList(String column) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> list = null;
		Cursor cursor = db.rawQuery("select " + column + " from " + PREF_TABLE_NAME, null);

		if (cursor.moveToFirst()) {
			String strVal = cursor.getString(0);
			cursor.close();
			if (strVal != null && !strVal.equals("")) {
				String[] array = strVal.split("\\$");
				if (array != null && array.length > 0) {
					list = new ArrayList<String>();
					for (String str : array) {
						list.add(str);
					}
				}
			}

		} else {
			cursor.close();
		}

		return list;
	}

}
