/*
 * Defines the "mentions" table, which stores each mentioned name with its profile, provider and a
 * count, per account. It also has static create, drop and clear hooks for the database helper.
 */
package com.obvara.android.obvara.persistence;

import android.database.sqlite.SQLiteDatabase;

public class MentionsTable {
    public static final String TABLE_MENTIONS = "mentions";
    public static final int TABLE_MENTIONS_ID = 3;

    public interface Columns {
        /**
         * The Java name ID maps to the column "mention_id" and KEY maps to "account_key"; these
         * two columns together form the primary key.
         */
        public static final String ID = "mention_id";
        public static final String KEY = "account_key";
        public static final String MENTION = "mention";
        public static final String NAME = "name";
        public static final String PROFILE = "profile";
        public static final String COUNT = "count";
        public static final String PROVIDER = "provider";

    }

    private static final String TABLE_MENTIONS_CREATE = "create table "
            + TABLE_MENTIONS
            + "(" + Columns.ID + " text,"
            + Columns.KEY + " text,"
            + Columns.MENTION + " text,"
            + Columns.NAME + " text not null,"
            + Columns.PROFILE + " text not null,"
            + Columns.PROVIDER + " text not null,"
            + Columns.COUNT + " integer not null, "
            + "primary key (" + Columns.KEY +","+ Columns.ID + ")"
            + ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MENTIONS_CREATE);

    }

    public static void deleteSessionData(SQLiteDatabase db, String accessToken) {
        // Clears every row of the table.
        db.delete(MentionsTable.TABLE_MENTIONS, null, null);

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENTIONS);
    }

}
