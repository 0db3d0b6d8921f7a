package com.obvara.android.obvara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Another app's content provider (the media store, the address book) as a test fills it: the test
 * answers the queries, and nothing is written.
 */
public abstract class OtherAppsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
