/*
 * Creates and upgrades milu.db and hands out one shared helper for it, which the three DAOs each
 * fetch through getInstance. The tables are built from the DAOs' own name constants, so the schema
 * and the DAO queries agree because they share those strings.
 */
package com.dradevel.cn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens milu.db, which holds the contacts, strangers and blacklist tables, each keyed by user_id,
 * and the pref table of one row.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each raise
	 * needs a matching step there.
	 */
	private static final int DATABASE_VERSION = 4;
	private static DbOpenHelper instance;

	private static final String FRIEND_TABLE_CREATE =
	        "CREATE TABLE " + ContactsDao.TABLE_NAME + " ("
			+ ContactsDao.COLUMN_NAME_NICK + " TEXT, "
			+ ContactsDao.COLUMN_NAME_VIP + " TEXT, "
			+ ContactsDao.COLUMN_NAME_CNAME + " TEXT, "
			+ ContactsDao.COLUMN_NAME_DEALNUM + " TEXT, "
			+ ContactsDao.COLUMN_NAME_SEX + " TEXT, "
			+ ContactsDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ ContactsDao.COLUMN_NAME_SCORE + " TEXT, "
			+ ContactsDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";
	
	/**
	 * The stranger table has no score column, unlike the contacts and blacklist tables.
	 */
	private static final String STRANGER_TABLE_CREATE =
	        "CREATE TABLE " + StrangersDao.TABLE_NAME_STRANGER + " ("
			+ StrangersDao.COLUMN_NAME_NICK + " TEXT, "
			+ StrangersDao.COLUMN_NAME_VIP + " TEXT, "
			+ StrangersDao.COLUMN_NAME_CNAME + " TEXT, "
			+ StrangersDao.COLUMN_NAME_DEALNUM + " TEXT, "
			+ StrangersDao.COLUMN_NAME_SEX + " TEXT, "
			+ StrangersDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ StrangersDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";
	
	private static final String BLACK_TABLE_CREATE =
	        "CREATE TABLE " + BlacksDao.TABLE_NAME_BLACK + " ("
			+ BlacksDao.COLUMN_NAME_NICK + " TEXT, "
			+ BlacksDao.COLUMN_NAME_VIP + " TEXT, "
			+ BlacksDao.COLUMN_NAME_CNAME + " TEXT, "
			+ BlacksDao.COLUMN_NAME_DEALNUM + " TEXT, "
			+ BlacksDao.COLUMN_NAME_SEX + " TEXT, "
			+ BlacksDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ BlacksDao.COLUMN_NAME_SCORE + " TEXT, "
			+ BlacksDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";

	/** The daos update and read its one row, which it gets when it is made. */
	private static final String PREF_TABLE_CREATE =
	        "CREATE TABLE " + ContactsDao.PREF_TABLE_NAME + " ("
			+ ContactsDao.COLUMN_NAME_DISABLED_GROUPS + " TEXT, "
			+ ContactsDao.COLUMN_NAME_DISABLED_IDS + " TEXT);";
	/**
	 * DEFAULT VALUES leaves both columns NULL, so getList returns null until a list is set.
	 */
	private static final String PREF_ROW_INSERT = "INSERT INTO " + ContactsDao.PREF_TABLE_NAME + " DEFAULT VALUES;";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {

		if (instance == null) {
			// Holds the application context rather than the caller's, so the static instance does
			// not keep a short-lived context alive.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		return "milu.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a brand-new database file and builds the full current schema,
		// including the pref row, without going through onUpgrade.
		db.execSQL(FRIEND_TABLE_CREATE);
		db.execSQL(STRANGER_TABLE_CREATE);
		db.execSQL(BLACK_TABLE_CREATE);
		db.execSQL(PREF_TABLE_CREATE);
		db.execSQL(PREF_ROW_INSERT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 2 get the avatar column, older than 4 the pref table; going
		// from 2 to 3 runs nothing here.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + ContactsDao.TABLE_NAME + " ADD COLUMN " + ContactsDao.COLUMN_NAME_AVATAR
					+ " TEXT ;");
		}
		if (oldVersion < 4) {
			db.execSQL(PREF_TABLE_CREATE);
			db.execSQL(PREF_ROW_INSERT);
		}
	}

	/**
	 * Closes the connection and drops the shared instance, printing any exception, so the next
	 * getInstance creates a new helper; DAOs made earlier still hold the old helper object.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			instance = null;
		}
	}
}
