/*
 * Reads and writes the hashtag and mention tables for search-as-you-type lookups and turns rows
 * into ShowableItem objects. It also keeps, in private shared preferences, the time each list was
 * last refreshed. open() must run before any table method, because the database handle is only
 * assigned there. Rows are inserted by the create methods, and the update methods increment their
 * count and move them to the 'user' provider. Rows are read back by a like-pattern, grouped and
 * ordered by count. Reads that are not local-only compare the stored timestamps with now; when one
 * is absent or older than fifteen minutes, they call MitoEngine to refresh hashtags or friends.
 */
package com.obvara.android.mito.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.widgets.ShowableItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MySqlDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * cursorToHashtag reads column 0, so the hashtag column must stay first in this projection.
	 */
	private String[] allColsHashtags = { MySQLiteHelper.COLUMN_HASH_HASHTAG };

	/**
	 * cursorToMention looks columns up by name, so the order here does not matter.
	 */
	private String[] allColsMentions = { MySQLiteHelper.COLUMN_MENT_MENTION,
			MySQLiteHelper.COLUMN_MENT_NAME, MySQLiteHelper.COLUMN_MENT_PROFILE,
			MySQLiteHelper.COLUMN_MENT_PROVIDER };
	/**
	 * 15 * 60 * 1000 = 900000 milliseconds, which is fifteen minutes.
	 */
	final static private long MINUTES_MAX_TO_UPDATE_HASHTAGS = 15 * 60 * 1000;
	final static private long MINUTES_MAX_TO_UPDATE_FRIENDS = 15 * 60 * 1000;

	private SharedPreferences mSharedPrefrences;
	private static final String SHARED_PREFERENCE_DATA_SOURCE = "shared_preference_data_source";
	private static final String LAST_CHANGE_DATE_FRIENDS = "last_change_date_friends";
	private static final String LAST_CHANGE_DATE_HASHTAGS = "last_change_date_hashtags";

	/**
	 * Shared instance handed out by getInstance. It keeps the Context passed on the first call.
	 */
	private static MySqlDataSource instance;
	private final Context mContext;

	public MySqlDataSource(Context ctx) {
		mContext = ctx;

		dbHelper = new MySQLiteHelper(mContext);

		mSharedPrefrences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_DATA_SOURCE, Context.MODE_PRIVATE);
	}

	/**
	 * Builds the instance lazily on the first call. Later calls ignore their argument and return
	 * the same object.
	 */
	public static MySqlDataSource getInstance(final Context appContext) {
		if (instance == null) {
			instance = new MySqlDataSource(appContext);
		}
		return instance;
	}

	/**
	 * Assigns the handle that every query, insert, update and delete below uses.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts a row and then reads back the first row with the same tag text. If that tag was
	 * already stored, the returned object comes from an existing row. Only the hashtag field of
	 * the result is filled.
	 */
	public MySqlHashtags createHashtag(String hashtag, String provider,
			int count) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_HASH_HASHTAG, hashtag);
		values.put(MySQLiteHelper.COLUMN_HASH_PROVIDER, provider);
		values.put(MySQLiteHelper.COLUMN_HASH_COUNT, count);
		database.insert(MySQLiteHelper.TABLE_HASHTAGS, null, values);

		Cursor cursor = database.query(MySQLiteHelper.TABLE_HASHTAGS,
				allColsHashtags, MySQLiteHelper.COLUMN_HASH_HASHTAG + "=?",
				new String[] { hashtag }, null, null, null);
		cursor.moveToFirst();
		MySqlHashtags newHashtag = cursorToHashtag(cursor);
		cursor.close();

		return newHashtag;
	}

	/**
	 * Removes only the rows whose provider matches. Tags promoted to 'user' by updateHashtags
	 * survive a provider purge such as "twitter".
	 */
	public void deleteHashtags(String provider) {
		System.out.println("Hashtag deleted with provider: " + provider);
		database.delete(MySQLiteHelper.TABLE_HASHTAGS,
				MySQLiteHelper.COLUMN_HASH_PROVIDER + " = ?",
				new String[] { String.valueOf(provider) });
	}

	/**
	 * Adds one to the count of every row with this text and marks those rows as 'user', so the tag
	 * ranks higher and counts as local from then on.
	 */
	public void updateHashtags(String hashtag) {
		database.execSQL("UPDATE " + MySQLiteHelper.TABLE_HASHTAGS + " SET "
				+ MySQLiteHelper.COLUMN_HASH_COUNT + "="
				+ MySQLiteHelper.COLUMN_HASH_COUNT + "+1, "
				+ MySQLiteHelper.COLUMN_HASH_PROVIDER + "='user' WHERE "
				+ MySQLiteHelper.COLUMN_HASH_HASHTAG + "=?",
				new Object[] { String.valueOf(hashtag) });
	}

	/**
	 * True when at least one row has exactly this tag text.
	 */
	public boolean existHashtag(String hashtag) {
		boolean result = false;
		Cursor hash = database.query(MySQLiteHelper.TABLE_HASHTAGS,
				allColsHashtags, MySQLiteHelper.COLUMN_HASH_HASHTAG + "=?",
				new String[] { String.valueOf(hashtag) }, null, null, null);
		if (hash.getCount() > 0) {
			result = true;
		}
		hash.close();
		return result;
	}

	public List<? extends ShowableItem> getAllHashtags(String search,
			boolean onlyLocal) {
		List<MySqlHashtags> hashtags = new ArrayList<MySqlHashtags>();
		// By default, rows from both 'user' and 'twitter' match. onlyLocal narrows the match to
		// 'user'.
		String whereConditionNetworksLocal = " in ('user','twitter')";

		if (onlyLocal) {
			whereConditionNetworksLocal = " = 'user'";
		}
		// Grouping by hashtag collapses duplicate tags into one result. Results are ordered by
		// count, highest first, with ties broken by tag text ignoring case. For example, search
		// "an" matches "%an%", so both "android" and "Banana" are found.
		Cursor cursor = database.query(
				MySQLiteHelper.TABLE_HASHTAGS, allColsHashtags,
				MySQLiteHelper.COLUMN_HASH_HASHTAG + " like ? and "
						+ MySQLiteHelper.COLUMN_HASH_PROVIDER
						+ whereConditionNetworksLocal,
				new String[] { "%" + search + "%" },
				MySQLiteHelper.COLUMN_HASH_HASHTAG, null,
				MySQLiteHelper.COLUMN_HASH_COUNT
						+ " desc, hashtag COLLATE NOCASE");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MySqlHashtags hashtag = cursorToHashtag(cursor);
			hashtags.add(hashtag);
			cursor.moveToNext();
		}

		// Close the cursor if no longer required.
		cursor.close();

		// Local-only reads never trigger a remote refresh.
		if (!onlyLocal && needUpdatedHashTags()) {
			MitoEngine.getInstance(mContext).updateHashTags();
		}

		return hashtags;
	}

	/**
	 * Stores the refresh time that needUpdatedHashTags compares against. commit() writes it
	 * synchronously.
	 */
	public void updateHashTagsDate(long dateMilliseconds) {
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putLong(LAST_CHANGE_DATE_HASHTAGS, dateMilliseconds);
		editor.commit();
	}

	/**
	 * Both getTimeInMillis calls read the same Calendar instance, so they return the same value. A
	 * missing key therefore gives a difference of exactly 0 and returns true. The stored 0 written
	 * by clearData gives a huge difference and also returns true. A value set 10 minutes ago gives
	 * 600000, which returns false.
	 */
	public boolean needUpdatedHashTags() {
		Calendar calendar = Calendar.getInstance();
		long lastChangeHashTagsMillis = mSharedPrefrences.getLong(
				LAST_CHANGE_DATE_HASHTAGS, calendar.getTimeInMillis());
		long diffDates = calendar.getTimeInMillis() - lastChangeHashTagsMillis;
		return (diffDates == 0 || diffDates > MINUTES_MAX_TO_UPDATE_HASHTAGS);
	}

	/**
	 * Fills only the hashtag. Provider and count stay null.
	 */
	private MySqlHashtags cursorToHashtag(Cursor cursor) {
		MySqlHashtags hashtag = new MySqlHashtags();
		hashtag.setHashtag(cursor.getString(0));
		return hashtag;
	}

	/*
	 * TABLE MENTIONS
	 */

	public MySqlMentions createMention(String mention, String name,
			String profile, String provider, int count) {
		// Works like createHashtag. The returned mention comes from the first row with this
		// mention text, and the passed provider selects the item subclass.
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_MENT_MENTION, mention);
		values.put(MySQLiteHelper.COLUMN_MENT_NAME, name);
		values.put(MySQLiteHelper.COLUMN_MENT_PROFILE, profile);
		values.put(MySQLiteHelper.COLUMN_MENT_PROVIDER, provider);
		values.put(MySQLiteHelper.COLUMN_MENT_COUNT, count);
		database.insert(MySQLiteHelper.TABLE_MENTIONS, null, values);

		Cursor cursor = database.query(MySQLiteHelper.TABLE_MENTIONS,
				allColsMentions, MySQLiteHelper.COLUMN_MENT_MENTION + "=?",
				new String[] { mention }, null, null, null);
		cursor.moveToFirst();
		MySqlMentions newMention = cursorToMention(cursor, provider);
		cursor.close();

		return newMention;
	}

	/**
	 * Adds one to the count of every row with this mention and marks those rows as 'user'.
	 */
	public void updateMention(String mention) {
		database.execSQL("UPDATE " + MySQLiteHelper.TABLE_MENTIONS + " SET "
				+ MySQLiteHelper.COLUMN_MENT_COUNT + "="
				+ MySQLiteHelper.COLUMN_MENT_COUNT + "+1, "
				+ MySQLiteHelper.COLUMN_MENT_PROVIDER + "='user' WHERE "
				+ MySQLiteHelper.COLUMN_MENT_MENTION + "=?",
				new Object[] { String.valueOf(mention) });
	}

	/**
	 * Empties both tables and resets both timestamps to 0, so the next non-local read of each list
	 * triggers a refresh.
	 */
	public void clearData() {
		database.delete(MySQLiteHelper.TABLE_HASHTAGS, null, null);
		database.delete(MySQLiteHelper.TABLE_MENTIONS, null, null);
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putLong(LAST_CHANGE_DATE_HASHTAGS, 0);
		editor.putLong(LAST_CHANGE_DATE_FRIENDS, 0);
		editor.commit();
	}

	public void deleteAllMention(String network) {
		database.delete(MySQLiteHelper.TABLE_MENTIONS,
				MySQLiteHelper.COLUMN_MENT_PROVIDER + " = ?",
				new String[] { String.valueOf(network) });
	}

	/**
	 * Returns the profile of the first matching row, or null when no row matches.
	 */
	public String existMention(String mention) {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MENTIONS,
				allColsMentions, MySQLiteHelper.COLUMN_MENT_MENTION + "=?",
				new String[] { String.valueOf(mention) }, null, null, null);
		String profile = null;
		if (cursor.moveToFirst()) {
			profile = cursor.getString(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_MENT_PROFILE));
		}

		cursor.close();
		return profile;
	}

	/**
	 * Never local-only. Passing null as the provider searches both 'user' and 'twitter'.
	 */
	public List<? extends ShowableItem> getAllMentionsWithProvider(
			String search, int startLimit, int countResults, String provider) {
		return getAllMentions(search, startLimit, countResults, false, provider);
	}

	public List<? extends ShowableItem> getAllMentions(String search,
			int startLimit, int countResults, boolean onlyLocal, String provider) {

		List<MySqlMentions> mentions = new ArrayList<MySqlMentions>();

		// A null provider matches 'user' or 'twitter'. Any other provider is bound as a parameter,
		// and onlyLocal replaces both conditions with 'user'.
		String whereConditionNetworks = provider == null ? 
				" in ('" + "user" + "','"
				+ "twitter" + "')"
				: " = ?";

		if (onlyLocal) {
			whereConditionNetworks = " = 'user'";
		}

		// The same pattern is tested against both mention and name.
		String likeSearch = "%" + search + "%";
		// the provider is bound only when the condition uses a placeholder
		String[] selectionArgs = provider == null || onlyLocal
				? new String[] { likeSearch, likeSearch }
				: new String[] { likeSearch, likeSearch, provider };

		// Rows are grouped by mention, name and profile, and ordered by count descending, then by
		// mention ignoring case. The limit "startLimit,countResults" is SQLite's offset,count
		// form, so 20 and 10 return results 21 through 30.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_MENTIONS,
				allColsMentions,
				" (" + MySQLiteHelper.COLUMN_MENT_MENTION + " like ? or "
						+ MySQLiteHelper.COLUMN_MENT_NAME
						+ " like ?) and "
						+ MySQLiteHelper.COLUMN_MENT_PROVIDER
						+ whereConditionNetworks, selectionArgs,
				MySQLiteHelper.COLUMN_MENT_MENTION + ", "
						+ MySQLiteHelper.COLUMN_MENT_NAME + ", "
						+ MySQLiteHelper.COLUMN_MENT_PROFILE, null,
				MySQLiteHelper.COLUMN_MENT_COUNT
						+ " desc, mention COLLATE NOCASE", startLimit + ","
						+ countResults);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The requested provider, not the row's own provider, decides which item subclass is
			// created.
			MySqlMentions mention = cursorToMention(cursor, provider);
			mentions.add(mention);
			cursor.moveToNext();
		}

		// Close the cursor if no longer required.
		cursor.close();

		// Only non-local reads can trigger a friends refresh.
		if (!onlyLocal && needUpdatedFriends()) {
			MitoEngine.getInstance(mContext).updateFriends();
		}

		return mentions;
	}

	/**
	 * Uses the same timing rule as needUpdatedHashTags, but with the friends key.
	 */
	public boolean needUpdatedFriends() {
		mSharedPrefrences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_DATA_SOURCE, Context.MODE_PRIVATE);
		Calendar calendar = Calendar.getInstance();
		long lastChangeHashTagsMillis = mSharedPrefrences.getLong(
				LAST_CHANGE_DATE_FRIENDS, calendar.getTimeInMillis());
		long diffDates = calendar.getTimeInMillis() - lastChangeHashTagsMillis;
		return (diffDates == 0 || diffDates > MINUTES_MAX_TO_UPDATE_FRIENDS);
	}

	/**
	 * Stores the friends refresh time that needUpdatedFriends reads.
	 */
	public void updateFriendsDate(long dateMilliseconds) {
		mSharedPrefrences = mContext.getSharedPreferences(
				SHARED_PREFERENCE_DATA_SOURCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPrefrences.edit();
		editor.putLong(LAST_CHANGE_DATE_FRIENDS, dateMilliseconds);
		editor.commit();
	}

	/**
	 * Every field is read by column name, so this works for any projection that contains these
	 * four columns.
	 */
	private MySqlMentions cursorToMention(Cursor cursor, String network) {
		MySqlMentions mention = getShowableMentionItem(network);
		mention.setMention(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_MENT_MENTION)));
		mention.setName(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_MENT_NAME)));
		mention.setProfile(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_MENT_PROFILE)));
		mention.setProvider(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_MENT_PROVIDER)));

		return mention;
	}

	private MySqlMentions getShowableMentionItem(String network) {
		MySqlMentions item;
		// For "googleplus", the display name is the person's name and the ID is the mention value.
		// Other networks use the default MySqlMentions behaviour.
		if ("googleplus".equals(network)) {
			item = new MySqlMentions() {
				@Override
				public String getDisplayName() {
					return getName();
				}

				@Override
				public String getID() {
					return getMention();
				}
			};
		} else {
			item = new MySqlMentions();
		}

		return item;
	}

}
