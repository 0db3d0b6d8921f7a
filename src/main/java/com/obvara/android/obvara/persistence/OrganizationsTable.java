/*
 * Defines the "organizations" table, keyed by organization_id and holding name, owner and a JSON
 * text column. It has static create, drop and clear hooks for the database helper.
 */
package com.obvara.android.obvara.persistence;

import android.database.sqlite.SQLiteDatabase;

public class OrganizationsTable {
	public static final String TABLE_ORGANIZATIONS = "organizations";
	public static final int TABLE_ORGANIZATIONS_ID = 4;
	public interface Columns {
		public static final String ID = "organization_id";
		public static final String NAME = "name";
		public static final String OWNER = "owner";
		public static final String ORGANIZATION_JSON = "organization_json";

	}

	private static final String TABLE_ORGANIZATIONS_CREATE = "create table "
			+ TABLE_ORGANIZATIONS
			+ "(" + Columns.ID + " text primary key,"
            + Columns.NAME + " text,"
            + Columns.OWNER + " text,"
            + Columns.ORGANIZATION_JSON + " text"
            + ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_ORGANIZATIONS_CREATE);

	}

    public static void deleteSessionData(SQLiteDatabase db) {
        // Clears every organization; with foreign keys on, this cascades to their groups and then
        // to those groups' social accounts.
        db.delete(OrganizationsTable.TABLE_ORGANIZATIONS, null, null);

    }

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORGANIZATIONS);
	}

}
