/*
 * Defines the "social_accounts" table, which links an account of a network kind, optionally for a
 * page, to a group. It provides static create and drop hooks for the database helper. Rows are
 * removed when their group is deleted, through the foreign key cascade.
 */
package com.obvara.android.obvara.persistence;

import android.database.sqlite.SQLiteDatabase;

public class SocialAccountsTable {
    public static final String TABLE_SOCIAL_ACCOUNTS = "social_accounts";
    public static final int TABLE_ACCOUNTS_ID = 5;
    public interface Columns {
        public static final String ID = "account_id";
        public static final String GROUP_ID = "group_id";
        public static final String KIND = "kind";
        public static final String PAGE_ID = "page_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String SETTINGS_DISPLAY_NAME= "settings_display_name";
        public static final String USERNAME = "user_name";
        public static final String EMAIL = "email";
        /**
         * The Java name differs from the stored column name "is_associated".
         */
        public static final String IS_ASSOCIATED_TO_THIS_GROUP = "is_associated";
        public static final String PROFILE_IMAGE_URL = "profile_image_url";


    }

    private static final String TABLE_SOCIAL_ACCOUNTS_CREATE = "create table "
            + TABLE_SOCIAL_ACCOUNTS
            + "(" + Columns.ID + " text,"
            + Columns.GROUP_ID + " text,"
            + Columns.KIND + " text,"
            + Columns.PAGE_ID + " text,"
            + Columns.DISPLAY_NAME + " text,"
            + Columns.SETTINGS_DISPLAY_NAME + " text,"
            + Columns.USERNAME + " text,"
            + Columns.EMAIL + " text,"
            + Columns.IS_ASSOCIATED_TO_THIS_GROUP + " integer,"
            + Columns.PROFILE_IMAGE_URL + " text,"
            + "foreign key (" + Columns.GROUP_ID + ") references "
            + GroupsTable.TABLE_GROUPS + "(" + GroupsTable.Columns.GROUP_ID + ") "
            + "on delete cascade on update cascade,"
            + "primary key ("+Columns.ID+","+Columns.GROUP_ID+","+Columns.PAGE_ID+","+Columns.KIND+")"
            + ")";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_SOCIAL_ACCOUNTS_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOCIAL_ACCOUNTS);
    }
    
    
}
