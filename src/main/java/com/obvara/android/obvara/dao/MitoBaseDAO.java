/*
 * Base class for the DAOs, holding the application context used for content resolver calls and a
 * SharedPreferencesEditor over the "user" preference set.
 */
package com.obvara.android.obvara.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.obvara.android.obvara.helpers.ObvaraContentProvider;
import com.obvara.android.obvara.preferences.SharedPreferencesEditor;

public class MitoBaseDAO {
    
    protected static final String LAST_CHANGE_DATE_HASHTAGS = "last_change_hashtags";

    protected final Context mContext;
    protected final SharedPreferencesEditor mitoUserPreferencesDatabase;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public MitoBaseDAO(Context context) {
    	// Keeping the application context avoids holding a short-lived caller context such as an
    	// Activity.
    	this.mContext = context.getApplicationContext();
    	mitoUserPreferencesDatabase = new SharedPreferencesEditor(context, "user");
    }

	public void clearUserSessionData() {
		// Runs the provider's "deleteSession" method, then clears every "user" preference,
		// including the active group and the hashtag timestamp.
		this.mContext.getContentResolver().call(ObvaraContentProvider.CONTENT_URI, "deleteSession", null, null);
		
		mitoUserPreferencesDatabase.clear();
	}
}
