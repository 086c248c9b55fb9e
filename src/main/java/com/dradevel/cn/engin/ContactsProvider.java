/*
 * Keeps process-wide, lazily loaded caches of contacts, blacks and strangers, each a map of
 * UserInfo keyed by id. It also reads the device address book on a background thread. Each getter
 * loads its map from the matching DAO on first use and reuses it afterwards. The addCache and
 * deleteCache methods change a map only once it has been loaded. cleanData drops the contacts and
 * blacks maps so the next getter reloads them. getPhoneContactsList fills the static
 * phoneContactsList and then calls the listener, so setListener has to be called before that
 * thread finishes.
 */
package com.dradevel.cn.engin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.db.StrangersDao;
import com.dradevel.cn.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider {
	
	private PhoneContactsListener listener;
	
	/**
	 * Static, so every instance shares it. Null means not loaded yet, and once the map exists the
	 * Context passed to later getter calls is ignored.
	 */
	private static Map<String,UserInfo> contactsMap;
	private static Map<String,UserInfo> strangersMap;
	private static Map<String,UserInfo> blacksMap;
	
	/**
	 * Replaced by a new list each time the reading thread starts, then filled row by row. Each map
	 * may hold a "name" key, a "phone" key, both or neither.
	 */
	public static List<Map<String, String>> phoneContactsList;
	
	/**
	 * Returns a fresh list over the cached values, so adding or removing list entries leaves the
	 * cache alone, but the UserInfo objects themselves are shared with the cache.
	 */
	public static List<UserInfo> getContactsList(Context context){
		if (contactsMap == null) {
			ContactsDao contactsDao = new ContactsDao(context);
			contactsMap = contactsDao.getContactList();
		}
		return new ArrayList<UserInfo>(contactsMap.values());
	}
	
	/**
	 * Returns the cached map itself, so a caller's puts and removes change what every other getter
	 * sees.
	 */
	public static Map<String,UserInfo> getContactsMap(Context context){
		if (contactsMap == null) {
			ContactsDao contactsDao = new ContactsDao(context);
			contactsMap = contactsDao.getContactList();
		}
		return contactsMap;
	}
	
	
	public static List<UserInfo> getBlacksList(Context context){
		if (blacksMap == null) {
			BlacksDao blacksDao = new BlacksDao(context);
			blacksMap = blacksDao.getBlackList();
		}
		return new ArrayList<UserInfo>(blacksMap.values());
	}
	
	public static Map<String,UserInfo> getBlacksMap(Context context){
		if (blacksMap == null) {
			BlacksDao blacksDao = new BlacksDao(context);
			blacksMap = blacksDao.getBlackList();
		}
		return blacksMap;
	}
	
	
	/**
	 * Collects getId() of each cached black, giving one id per map entry in the map's own
	 * iteration order.
	 */
	public static List<String> getBlacksIdsList(Context context){
		if (blacksMap == null) {
			BlacksDao blacksDao = new BlacksDao(context);
			blacksMap = blacksDao.getBlackList();
		}
		List<String> ids = new ArrayList<String>();
		List<UserInfo> list = new ArrayList<UserInfo>(blacksMap.values());
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.get(i).getId());
		}
		return ids;
	}
	
	public static List<UserInfo> getStrangersList(Context context){
		if (strangersMap == null) {
			StrangersDao strangersDao = new StrangersDao(context);
			strangersMap = strangersDao.getStrangerList();
		}
		return new ArrayList<UserInfo>(strangersMap.values());
	}
	
	public static Map<String,UserInfo> getStrangersMap(Context context){
		if (strangersMap == null) {
			StrangersDao strangersDao = new StrangersDao(context);
			strangersMap = strangersDao.getStrangerList();
		}
		return strangersMap;
	}
	
	
	/**
	 * Returns at once. The queries and the listener callback run on a new thread, not on the
	 * caller's thread.
	 */
	public void getPhoneContactsList(final Context context) {

		new Thread() {
			public void run() {
				phoneContactsList = new ArrayList<Map<String, String>>();
				ContentResolver resolver = context.getContentResolver();
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
				Uri dataUri = Uri.parse("content://com.android.contacts/data");
				String[] projection = new String[] { "contact_id" };
				// Reads only the contact_id column of every raw contact. Each non-null id then
				// drives one query against the data table.
				Cursor cursor = resolver.query(uri, projection, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					// 获取id
					String contact_id = cursor.getString(0);
					if (contact_id != null) {
						// One map is added per raw_contacts row, so raw rows that share a
						// contact_id each add their own copy of that contact's data.
						Map<String, String> item = new HashMap<String, String>();
						Cursor contactCursor = resolver.query(dataUri, new String[] { "data1", "mimetype" },
								"contact_id=?", new String[] { contact_id }, null);
						
						while (contactCursor.moveToNext()) {// 依次取出data、mimetype列上的数据
							String data1 = contactCursor.getString(0);
							String mimetype = contactCursor.getString(1);
							// A later row of the same kind overwrites the earlier one. For
							// example, two phone rows "111" then "222" leave phone = "222".
							if ("vnd.android.cursor.item/name".equals(mimetype)) {
								item.put("name", data1);
							} else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
								item.put("phone", data1);
							}
						}
						phoneContactsList.add(item);
						contactCursor.close();
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				// Runs after both cursors are closed, still on the worker thread.
				listener.onDataSuccessd();
			}
			
		}.start();

	}
	
	
	/**
	 * Puts by getId(), replacing any user with the same id. When the contacts map is not loaded
	 * yet, nothing is stored, false is returned, and a later load comes from the DAO instead.
	 */
	public static boolean addCacheFriend(UserInfo user){
		if (contactsMap != null) {
			contactsMap.put(user.getId(), user);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true whenever the map is loaded, even if no entry had that id.
	 */
	public static boolean deleteCacheFriend(String user_id){
		if (contactsMap != null) {
			contactsMap.remove(user_id);
			return true;
		}
		return false;
	}
	
	public static boolean addCacheBlack(UserInfo user){
		if (blacksMap != null) {
			blacksMap.put(user.getId(), user);
			return true;
		}
		return false;
	}
	
	public static boolean deleteCacheBlack(String user_id){
		if (blacksMap != null) {
			blacksMap.remove(user_id);
			return true;
		}
		return false;
	}
	
	public static boolean addCacheStranger(UserInfo user){
		if (strangersMap != null) {
			strangersMap.put(user.getId(), user);
			return true;
		}
		return false;
	}
	
	public static boolean deleteCacheStranger(String user_id){
		if (strangersMap != null) {
			strangersMap.remove(user_id);
			return true;
		}
		return false;
	}
	
	
	public void setListener(PhoneContactsListener listener) {
		this.listener = listener;
	}
	
	public interface PhoneContactsListener {
		void onDataSuccessd();
	}
	
	
	/**
	 * clear() also empties any map a caller got earlier from getContactsMap or getBlacksMap.
	 * Nulling the field then forces the next getter to reload from the DAO. The strangers map and
	 * phoneContactsList are left as they are.
	 */
	public static void cleanData() {
		if (contactsMap != null) {
			contactsMap.clear();
			contactsMap = null;	
		}
		if (blacksMap != null) {
			blacksMap.clear();
			blacksMap = null;
		}

	}
}
