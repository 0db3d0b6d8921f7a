package com.obvara.android.obvara.helpers;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.persistence.ObvaraSQLiteHelper;
import com.obvara.android.obvara.persistence.HashtagsTable;
import com.obvara.android.obvara.persistence.MentionsTable;
import com.obvara.android.obvara.persistence.OrganizationsTable;
import com.obvara.android.obvara.util.VersionUtils;

public class ObvaraContentProvider extends ContentProvider {

    private static final String AUTHORITY = "com.obvara.android.obvara.contentprovider";
    private static final String BASE_PATH = "obvara";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    /**
     * Any URI not registered below matches as NO_MATCH (-1), which getTable maps to null.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // used for the UriMatcher
    private static final int GROUPS = 1;
    private static final int HASHTAGS = 2;
    private static final int MENTIONS = 3;
    private static final int ORGANIZATIONS = 4;
    private static final int SOCIAL_ACCOUNTS = 5;

    private ObvaraSQLiteHelper databaseHelper;

    static {
        // The path segment is the numeric code itself, so GROUPS is reached at obvara/1 and
        // SOCIAL_ACCOUNTS at obvara/5.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + GROUPS, GROUPS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + HASHTAGS, HASHTAGS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + MENTIONS, MENTIONS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + ORGANIZATIONS, ORGANIZATIONS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + SOCIAL_ACCOUNTS, SOCIAL_ACCOUNTS);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean onCreate() {
        boolean created = false;
        databaseHelper = new ObvaraSQLiteHelper(getContext());
        // Opening the writable database here creates or upgrades it when the provider starts.
        // setForeignKeyConstraintsEnabled exists only from API 16, hence the version check.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (VersionUtils.hasJellyBeanOrGreater()) {
            db.setForeignKeyConstraintsEnabled(true);
        }
        return created;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int type = sURIMatcher.match(uri);

        // Resolve the table for the requested URI
        String table = getTable(type);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        queryBuilder.setTables(table);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // No grouping or HAVING clause is applied; selection and sortOrder pass straight through
        // to SQLite.
        Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor for the request URI, so the notifyChange calls in insert, update
        // and delete reach observers of that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long id;
        String table = getTable(uriType);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that -1 still ends
        // up in the returned Uri.
        id = database.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is a relative Uri with no scheme or authority. For example, row id 42 gives
        // "obvara/42".
        return Uri.parse(BASE_PATH + "/" + id);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int type = sURIMatcher.match(uri);
        String table = getTable(type);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        // A null selection deletes every row in the table. The return value is the number of rows
        // removed.
        rowsDeleted = sqlDB.delete(table, selection,
                selectionArgs);

        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int rowsUpdated = 0;
        int type = sURIMatcher.match(uri);
        String table = getTable(type);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        // A null selection updates every row in the table.
        rowsUpdated = sqlDB.update(table,
                values,
                selection,
                selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    private String getUserID() {
        return AuthenticationManagerFactory
                .getAuthenticationManager(getContext()).getUserID();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name does nothing here. super.call returns null in either case.
        if (Methods.DELETE_SESSION.equals(method)) {
            deleteSession();
        }
        return super.call(method, arg, extras);
    }

    /**
     * Hashtags and mentions are deleted only for the current user ID, while organizations are
     * cleared without one. The groups and social_accounts tables are not touched.
     */
    public void deleteSession() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        String userID = getUserID();
        HashtagsTable.deleteSessionData(sqLiteDatabase, userID);
        MentionsTable.deleteSessionData(sqLiteDatabase, userID);
        OrganizationsTable.deleteSessionData(sqLiteDatabase);
    }

    /**
     * Maps each URI match code to its table name and returns null for any other code, including
     * NO_MATCH.
     */
    private String getTable(int type) {
        switch (type) {
            case GROUPS:
                return "groups";
            case HASHTAGS:
                return "hashtags";
            case MENTIONS:
                return "mentions";
            case ORGANIZATIONS:
                return "organizations";
            case SOCIAL_ACCOUNTS:
                return "social_accounts";
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared, so callers always get null.
        return null;
    }


    public interface Methods {
        String DELETE_SESSION = "deleteSession";
    }
}
