/*
 * Defines the "hashtags" table, which holds hashtag, provider and count rows, along with the
 * static create, drop and clear hooks that the database helper calls.
 */
package com.obvara.android.obvara.persistence;

import android.database.sqlite.SQLiteDatabase;

public class HashtagsTable {
    public static final String TABLE_HASHTAGS = "hashtags";
    public static final int TABLE_HASHTAGS_ID = 2;
    public interface Columns {
        public static final String ID = "id";
        public static final String HASHTAG = "hashtag";
        public static final String PROVIDER = "provider";
        public static final String COUNT = "count";

    }

    private static final String TABLE_HASHTAGS_CREATE = "create table "
            + TABLE_HASHTAGS
            + "(" + Columns.ID + " integer primary key autoincrement,"
            + Columns.HASHTAG + " text not null,"
            + Columns.PROVIDER + " text not null,"
            + Columns.COUNT + " integer not null"
            + ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_HASHTAGS_CREATE);

    }

    public static void deleteSessionData(SQLiteDatabase db, String accessToken) {
        // Clears every row of the table.
        db.delete(HashtagsTable.TABLE_HASHTAGS, null, null);

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HASHTAGS);
    }

}
