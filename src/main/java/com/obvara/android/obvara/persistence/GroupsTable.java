/*
 * Defines the SQLite "groups" table, in which each group belongs to an organization through
 * organization_id. It also provides static hooks that the database helper calls to create the
 * table, drop it on upgrade, or empty it. The names in Columns are used both in the schema text
 * and by code that queries the table.
 */
package com.obvara.android.obvara.persistence;

import android.database.sqlite.SQLiteDatabase;

public class GroupsTable {
    public static final String TABLE_GROUPS = "groups";
    public static final int TABLE_GROUPS_ID = 1;
    public interface Columns {
        public static final String GROUP_ID = "group_id";
        public static final String ORGANIZATION_ID = "organization_id";
        public static final String OWNER_ID = "owner_id";
        public static final String NAME = "name";
        public static final String EMAIL = "email";
        public static final String IS_DEFAULT = "is_default";
        public static final String PROFILE_IMAGE_URL = "profile_image_url";


    }

    private static final String TABLE_GROUPS_CREATE = "create table "
            + TABLE_GROUPS
            + "(" + Columns.GROUP_ID + " text primary key,"
            + Columns.ORGANIZATION_ID + " text,"
            + Columns.OWNER_ID + " text,"

            + Columns.NAME + " text,"
            + Columns.EMAIL + " text,"
            + Columns.IS_DEFAULT + " integer,"
            + Columns.PROFILE_IMAGE_URL + " text,"
            + "foreign key (" + Columns.ORGANIZATION_ID + ") references "
            + OrganizationsTable.TABLE_ORGANIZATIONS + "(" + OrganizationsTable.Columns.ID + ") "
            + " on delete cascade on update cascade"
            + ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_GROUPS_CREATE);

    }

    public static void deleteSessionData(SQLiteDatabase db) {
        // Removes every group row; with foreign keys on, each group's social accounts are removed
        // through the cascade as well.
        db.delete(GroupsTable.TABLE_GROUPS, null, null);

    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
    }

}
