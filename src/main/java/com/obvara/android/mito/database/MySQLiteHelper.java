/*
 * Creates and versions the SQLite database file obvara.db, which holds two tables: hashtags and
 * mentions. The column-name constants are public so that other code in the package can build
 * queries against the same schema. Any version change drops both tables and rebuilds them empty.
 */
package com.obvara.android.mito.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens obvara.db and owns the schema of the hashtags and mentions tables.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_HASHTAGS = "hashtags";
	/**
	 * The name "_id" is the primary-key column that Android's CursorAdapter expects to find in a
	 * cursor.
	 */
	public static final String COLUMN_HASH_ID = "_id";
	public static final String COLUMN_HASH_PROVIDER = "provider";
	public static final String COLUMN_HASH_COUNT = "count";
	public static final String COLUMN_HASH_HASHTAG = "hashtag";

	public static final String TABLE_MENTIONS = "mentions";
	public static final String COLUMN_MENT_ID = "_id";
	public static final String COLUMN_MENT_PROVIDER = "provider";
	public static final String COLUMN_MENT_COUNT = "count";
	public static final String COLUMN_MENT_NAME = "name";
	public static final String COLUMN_MENT_PROFILE = "profile";
	public static final String COLUMN_MENT_MENTION = "mention";

	private static final String DATABASE_NAME = "obvara.db";
	/**
	 * Raising this number makes the helper call onUpgrade on existing installs, which erases every
	 * stored hashtag and mention.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * No unique constraint is placed on hashtag, so the same tag text can be inserted more than
	 * once.
	 */
	private static final String DATABASE_HASH_CREATE = "create table "
			+ TABLE_HASHTAGS + "(" + COLUMN_HASH_ID
			+ " integer primary key autoincrement," + COLUMN_HASH_HASHTAG
			+ " text not null," + COLUMN_HASH_PROVIDER + " text not null,"
			+ COLUMN_HASH_COUNT + " integer not null);";

	/**
	 * As with hashtags, mention text is not unique.
	 */
	private static final String DATABASE_MENT_CREATE = "create table "
			+ TABLE_MENTIONS + "(" + COLUMN_MENT_ID
			+ " integer primary key autoincrement," + COLUMN_MENT_MENTION
			+ " text not null," + COLUMN_MENT_NAME + " text not null,"
			+ COLUMN_MENT_PROFILE + " text not null," + COLUMN_MENT_PROVIDER
			+ " text not null," + COLUMN_MENT_COUNT + " integer not null);";

	public MySQLiteHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet. Both tables are created in the same
	 * call.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_HASH_CREATE);
		database.execSQL(DATABASE_MENT_CREATE);
	}

	/**
	 * The upgrade path keeps no data, whatever the old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HASHTAGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENTIONS);
		// Reusing onCreate keeps an upgraded schema identical to a fresh install.
		onCreate(db);
	}

}
