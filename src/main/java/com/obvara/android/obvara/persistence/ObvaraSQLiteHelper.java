/*
 * Opens the obvara.db database and builds or rebuilds its five tables by calling each table
 * class's static hooks. Any version change drops every table and recreates it empty. Foreign key
 * enforcement is turned on for each connection so that the cascades declared in the schema take
 * effect.
 */
package com.obvara.android.obvara.persistence;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class ObvaraSQLiteHelper extends SQLiteOpenHelper {


	private static final String DATABASE_NAME = "obvara.db";
	private static final int DATABASE_VERSION = 11;

    private static ObvaraSQLiteHelper mInstance = null;
    /**
     * Returns one shared helper per process. It is built from the application context so it holds
     * no reference to an Activity.
     */
    public static ObvaraSQLiteHelper getInstance(Context ctx)
    {
        if (mInstance == null) {
            mInstance = new ObvaraSQLiteHelper(ctx.getApplicationContext());
        }
        return mInstance;

    }
	public ObvaraSQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Parent tables are created first: organizations, then groups that reference them, then
		// social accounts that reference groups.
		OrganizationsTable.onCreate(db);
        GroupsTable.onCreate(db);
        SocialAccountsTable.onCreate(db);
        MentionsTable.onCreate(db);
        HashtagsTable.onCreate(db);

	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		db.execSQL("PRAGMA foreign_keys=ON");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onConfigure(SQLiteDatabase db)
	{
		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(ObvaraSQLiteHelper.class.getName(),	"Upgrading database from version " + oldVersion + " to "	+ newVersion + ", which will destroy all old data");
		OrganizationsTable.onUpgrade(db, oldVersion, newVersion);
        GroupsTable.onUpgrade(db, oldVersion, newVersion);
        SocialAccountsTable.onUpgrade(db, oldVersion, newVersion);
        HashtagsTable.onUpgrade(db, oldVersion, newVersion);
        MentionsTable.onUpgrade(db, oldVersion, newVersion);
		onCreate(db);
	}
}
