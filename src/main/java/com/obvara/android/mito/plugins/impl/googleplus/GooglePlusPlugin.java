/*
 * Manages the Google+ account: the logged-in user's stored profile, the circles a post can target,
 * and a companion pages plugin that holds the user's pages. The circle list is read from stored
 * preferences on construction. It is rebuilt from server JSON by overrideAccountsSetup,
 * overrideCirclesAndPages or processUserInfo, and written back through persistCirclesList; pages
 * are forwarded to the pages plugin and persisted there. Logout clears the stored user, the
 * circles and the pages. A remote logout also starts a network service whose callback finishes the
 * work. GooglePlusPostCustomizations reads the circles and the stored location flag from this
 * plugin when building a post.
 */
package com.obvara.android.mito.plugins.impl.googleplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.http.webservice.NetworkSearchFriendsWS;
import com.obvara.android.mito.login.LoginGenericStrategy;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.googleplus.ui.GooglePlusPostFragment;
import com.obvara.android.mito.plugins.impl.googlepluspages.GooglePlusPagesPlugin;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.googleplus.GooglePlusSettingsFragment;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPlugin extends MitoPlugin {

    private final String NETWORKS = "networks";

    private final String CIRCLES = "circles";

    /**
     * Companion plugin created with this instance as its parent. Every page operation here (clear,
     * add, select, persist, logout) is delegated to it, so the two stay in step.
     */
    private GooglePlusPagesPlugin pagesPlugin;

    public static final String NAME = "Google+";

    public static final int DEFAULT_ORDER = 3;

    public static final String USING_FACEBOOK_CHECKIN = "usingFacebookCheckin";

    public static final boolean DEFAULT_USING_FACEBOOK_CHECKIN = false;

    public static final String KIND = "googleplus";

    public static final String PAGES = "pages";

    public static final String ID = "id";

    public static final String CIRCLE_NAME = "name";

    /**
     * Preference key under which the circle list is stored as a JSON array of Circle.toJSON
     * objects. It is read on construction and by getPluginPreferences, and rewritten by
     * persistCirclesList.
     */
    public static final String CIRCLES_LIST_PREFERENCE = "circlesList";

    // -------------------------------------------------------
    // Constructor
    // -------------------------------------------------------

    public GooglePlusPlugin(Context applicationContext) {
        super(applicationContext);
	    // The list must exist before init runs, because loading from preferences starts by
	    // clearing it.
	    circlesList = new ArrayList<Circle>();
	    pagesPlugin = new GooglePlusPagesPlugin(applicationContext, this);
        init();
    }

    private void init() {
        loadCirclesFromPreferences();
    }

    // -------------------------------------------------------
    // Circles
    // -------------------------------------------------------

    public static final String ALL_MY_CIRCLES_ID = "1";

    /**
     * This id and ALL_MY_CIRCLES_ID belong to pseudo-circles that loadCirclesList places in the
     * list whenever they are absent. The post customizations treat "0" as public, so no circles
     * are sent, and "1" as every known circle.
     */
    public static final String PUBLIC_CIRCLE_ID = "0";

    /**
     * Live, shared list: getCirclesList hands out this same object. The selection flags set on its
     * circles are what getSelectedCircles and persistCirclesList see.
     */
    private List<Circle> circlesList;

    /**
     * Rebuilds the in-memory list from the stored JSON array. Entries that are null, or that
     * Circle.createCircleFromJSON returns as null, are skipped. An exception keeps whatever was
     * added before it.
     */
    private void loadCirclesFromPreferences() {
	    circlesList.clear();
	    try {
            JSONArray ja = jsonArrayForKey(CIRCLES_LIST_PREFERENCE);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject circleJSON = ja.getJSONObject(i);
                    if(circleJSON != null) {
                        Circle circle = Circle.createCircleFromJSON(circleJSON);
                        if (circle != null) {
                            circlesList.add(circle);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

    }

    public List<Circle> getCirclesList() {
        return circlesList;
    }

    public void setCirclesList(List<Circle> circlesList) {
        this.circlesList = circlesList;
    }

    /**
     * Returns a new list on each call, but the Circle objects in it are the ones held by
     * circlesList, so changing their selection changes the plugin's state.
     */
    public List<Circle> getSelectedCircles() {
        List<Circle> selectedCircles = new ArrayList<Circle>();
        for (Circle circle :
                circlesList) {
            if (circle.isSelected()) {
                selectedCircles.add(circle);
            }
        }
        return selectedCircles;
    }

    // -------------------------------------------------------
    // Public methods
    // -------------------------------------------------------

    @Override
    protected LoginStrategy getLoginStrategy(){
        return new LoginGenericStrategy();
    }

    @Override
    public GooglePlusPagesPlugin getPagesPlugin() {
        return pagesPlugin;
    }

    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.googleplus_icon);
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.googleplus_icon;
    }

    @Override
    public String kind() {
        return KIND;
    }

    @Override
    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean logout(boolean local, MitoActionBarActivity caller,
                          LogoutCallback logoutCallback) {
        // The user id is read before the stored preferences are removed, because the remote logout
        // request needs it.
        String userId = this.getLoggedInUserId();
        removeUserPreferences();
        clearCirclesList();

        // Pages are always cleared locally, even for a remote logout.
        pagesPlugin.logout(true, null, null);
        // A local logout only clears stored data and reports completion at once by returning true.
        if (local) {
            return true;
        }

        // The server is told only when a callback is given, and caller must then be non-null
        // because it starts the service. A false return means the logout finishes later through
        // the callback set here. With no callback the method returns true without any network
        // request.
        if (logoutCallback != null) {
            setLogoutCallback(logoutCallback);

            // everypostwebservice-logout
            Bundle params = NetworkLogoutWS.buildRequest(
                    getContext(), KIND, userId);
            Intent networkLogout = new Intent(getContext(),
                    NetworkLogoutWS.class);
            Uri uri = params.getParcelable("com.obvara.android.arg.uri");
            networkLogout.putExtra("com.obvara.android.arg.params", params);
            networkLogout.putExtra("name", KIND);
            networkLogout.setData(uri);
            caller.startService(networkLogout);

            // next steps are running in the logout callback
            return false;
        }
        return true;
    }

    @Override
    public void removeUserPreferences() {
        super.removeUserPreferences();
        // Circles are stored under a key of their own, so they are removed in addition to the
        // shared user preferences.
        removeValueForKey(CIRCLES_LIST_PREFERENCE);
    }

    @Override
    public boolean isLoggedIn() {
        // Login state is the presence of a stored user id, which processUserInfo writes.
        return hasValueForKey("user_id");
    }

    @Override
    public Class getSettingsFragmentClass() {
        return GooglePlusSettingsFragment.class;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return GooglePlusPostFragment.class;
    }

    @Override
    public MitoPluginSettings getSettings() {
        return null;
    }

    @Override
    public boolean canHandlePostObject(MitoPostObject post) {
        // Any non-empty post is accepted; no content type is refused.
        return !post.isEmpty();
    }

    @Override
    public void overrideAccountsSetup(JSONObject accounts) {
        // Walks every account in the server JSON. Each one flagged activeUser == 1 has its user,
        // circles and pages applied. If none is active, the account is logged out locally.
        // Example: {"a":{"activeUser":0},"b":{"activeUser":1,...}} applies only b.
        boolean hasAnActiveAccount = false;
        if (accounts != null) {
            try {
                Iterator<String> keys = accounts.keys();
                while (keys.hasNext()) {
                    String accountKey = keys.next();
                    JSONObject json = accounts.getJSONObject(accountKey);

                    boolean activeUser = json.has("activeUser") && json.getInt("activeUser") == 1;

                    if (activeUser) {
                        hasAnActiveAccount = true;

                        // processUserInfo already loads circles and pages from this same object.
                        // The repeated loadCirclesList adds nothing, because it skips circles
                        // already in the list, and processPages clears and rebuilds the pages.
                        processUserInfo(json);
                        JSONArray pages = json.optJSONArray(PAGES);
                        JSONArray circles = json.optJSONArray(CIRCLES);
                        loadCirclesList(circles);
                        processPages(pages);
                    }
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        if (!hasAnActiveAccount) {
            logout(true, null, null);
        }

        // Both lists are persisted even after an exception or a logout, so storage mirrors memory,
        // including an emptied list.
        persistCirclesList();
        persistPagesList();
    }

    /**
     * Replaces the pages held by the pages plugin with those in the array. Every page whose
     * "selected" is 1 is passed to setSelectedPage in array order. A null or empty array leaves
     * the pages cleared.
     */
    private void processPages(JSONArray pages) throws JSONException {
        clearPagesList();
        if (pages != null && pages.length() > 0) {
            for (int j = 0; j < pages.length(); j++) {
                JSONObject page = pages.getJSONObject(j);
                addPageToPagesList(page);

                boolean activePage = page.has("selected")
                        && page.getInt("selected") == 1;

                if (activePage) {
                    pagesPlugin.setSelectedPage(page);
                }
            }
        }
    }

    /**
     * Replaces the stored circles and pages with those of this network in the given response.
     */
    public void overrideCirclesAndPages(String response) {
        // The expected shape is {"networks":{"googleplus":{"circles":[...],"pages":[...]}}}. A
        // missing level throws JSONException, which is logged, and then the current lists are
        // persisted anyway.
        try {
            JSONObject json = new JSONObject(response);
            JSONObject networks = json.getJSONObject(NETWORKS);
            JSONObject pluginInfo = networks.getJSONObject(kind());

            clearPagesList();
            JSONArray pages = pluginInfo.optJSONArray(PAGES);
            JSONArray circles = pluginInfo.optJSONArray(CIRCLES);

            // The selection is captured before clearing so it can be restored on the reloaded
            // circles. Matching uses Circle.equals through contains, so selected circles absent
            // from the new response are dropped.
            List<Circle> selectedCircles = getSelectedCircles();
            clearCirclesList();
            loadCirclesList(circles);
            for (Circle circle : circlesList) {
                if (selectedCircles.contains(circle)) {
                    circle.setSelected(true);
                }
            }
            processPages(pages);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }

        persistCirclesList();
        persistPagesList();
    }

    protected void clearCirclesList() {
        circlesList.clear();
    }

    @Override
    protected void processUserInfo(JSONObject user) throws JSONException {
        if(user != null && user.has("id")) {
            // Stored id of the current user, compared below to detect an account switch.
            String activeUserID = valueForKey("user_id");
            String id = user.optString("id");
            String email = user.optString("email");

            // Missing fields fall back: user_name to "name" and display_name to "screen_name".
            // optString yields an empty string when neither key exists.
            String user_name = null;
            if (user.has("user_name")) {
                user_name = user.optString("user_name");
            } else {
                user_name = user.optString("name");
            }
            String display_name = null;
            if (user.has("display_name")) {
                display_name = user.optString("display_name");
            } else {
                // Get display name from JSONObject
                display_name = user.optString("screen_name");
            }
            String profile_image_url = user.optString("profile_image_url");

            // A different id, including the case where none is stored yet, triggers a local logout
            // first. This discards the previous account's circles and pages before the new user's
            // are loaded.
            if (!id.equals(activeUserID)) {
                logout(true, null, null);
            }

            setValueForKey("user_id", id);
            setValueForKey("user_displayname", display_name);
            // The email doubles as the name shown in settings. First and last names are stored as
            // null because this object does not supply them.
            setValueForKey("user_settings_display_name", email);
            setValueForKey("user_username", user_name);
            setValueForKey("user_email", email);
            setValueForKey("user_firstname", null);
            setValueForKey("user_lastname", null);
            setValueForKey("user_profileimageurl", profile_image_url);

            JSONArray pages = user.optJSONArray(PAGES);

            JSONArray circles = user.optJSONArray(CIRCLES);

            // Circles and pages nested in the user object are loaded here, so processUserInfo
            // alone restores them after login.
            loadCirclesList(circles);

            processPages(pages);
        } else {
            // A null user, or one without an id, is treated as no account and logged out locally.
            logout(true, null, null);
        }
    }

    public void persistCirclesList() {

        // The old value is removed first, so a failure below leaves nothing stored.
        removeValueForKey(CIRCLES_LIST_PREFERENCE);

	    try {
		    JSONArray circlesArray = new JSONArray();
            for (Circle aCircle : circlesList) {
                circlesArray.put(aCircle.toJSON());
            }
            setJSONArrayForKey(CIRCLES_LIST_PREFERENCE, circlesArray);
	    } catch (JSONException e) {
		    Log.e("OBVARA ANDROID ", "Caught Exception", e);
		    Crashlytics.logException(e);
		    // On failure the in-memory list is emptied too, so memory and storage agree.
		    clearCirclesList();
	    }
    }

    /**
     * Appends to the existing list rather than replacing it; callers clear first when they want a
     * full reload. The two pseudo-circles are added first if absent, so they lead a freshly
     * cleared list. Each array entry is then added unless an equal circle is already present.
     */
    public void loadCirclesList(JSONArray circles) throws JSONException {
        Circle publicCircle = new Circle(PUBLIC_CIRCLE_ID,
                getContext().getString(R.string.googleplus_public_privacy));
        if (!circlesList.contains(publicCircle)) {
            circlesList.add(publicCircle);
        }
        Circle allMyCirclesCircle = new Circle(ALL_MY_CIRCLES_ID,
                getContext().getString(R.string.googleplus_all_my_circles));
        if (!circlesList.contains(allMyCirclesCircle)) {
            circlesList.add(allMyCirclesCircle);
        }

        if (circles != null && circles.length() > 0) {
            for (int j = 0; j < circles.length(); j++) {
                JSONObject circle = circles.getJSONObject(j);
                addCircleToCirclesList(circle);
            }
        }
    }

    /**
     * A missing id or name becomes an empty string through optString. A circle is added only when
     * no equal one is already in the list, so repeated loads never duplicate entries.
     */
    private void addCircleToCirclesList(JSONObject circleJsonObject) {
        if (circleJsonObject != null) {
            String id = circleJsonObject.optString(ID);
            String name = circleJsonObject.optString(CIRCLE_NAME);
            Circle newCircle = new Circle(id, name);
            if (!circlesList.contains(newCircle)) {
                List<Circle> selectedCircles = getSelectedCircles();
                for (Circle circle : selectedCircles) {
                    if (circle.equals(newCircle)) {
                        newCircle.setSelected(circle.isSelected());
                        break;
                    }
                }
                circlesList.add(newCircle);
            }
        }
    }

    private void addPageToPagesList(JSONObject page) {
        getPagesPlugin().addPageToPagesList(page);
    }

    private void persistPagesList() {
        getPagesPlugin().persistPagesList();
    }

    private void clearPagesList() {
        getPagesPlugin().clearPagesList();
    }

    // -------------------------------------------------------
    // Callback methods
    // -------------------------------------------------------

    @Override
    public void onLoginCallback() {
        setPluginInUse(true);
    }

    // -------------------------------------------------------
    // HashTag specific methods
    // -------------------------------------------------------

    @Override
    public void loadHashTags() {
        // Nothing
    }

    // -------------------------------------------------------
    // Friends specific methods
    // -------------------------------------------------------

    @Override
    public void loadFriends() {
        // The device locale is sent in its toString form, for example "en_US".
        Locale currentLocale = getContext().getResources().getConfiguration().locale;

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getContext());
        String accessToken = authenticationManager.getAccessToken();

        // The returned bundle carries the service URI under the arg.uri key, and that URI becomes
        // the intent's data.
        Bundle params = WSHelper.getNetworkSearchFriends(accessToken, currentLocale.toString(), kind(),
                "", getLoggedInUserId());

        // Launch service
        Uri uri = params.getParcelable("com.obvara.android.arg.uri");

        Intent searchFriendsWSIntent = new Intent(getContext(), NetworkSearchFriendsWS.class);
        searchFriendsWSIntent.putExtra("com.obvara.android.arg.params", params);
        searchFriendsWSIntent.putExtra("provider", kind());
        searchFriendsWSIntent.setData(uri);

        // The service delivers the result asynchronously; nothing is returned here.
        getContext().startService(searchFriendsWSIntent);
    }

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        return new GooglePlusPostCustomizations(getContext());
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        // Detects a user saved in the legacy preference file. The check runs only while nobody is
        // logged in, and an empty stored name counts as absent.
        boolean flag = false;
        if (!isLoggedIn()) {
            SharedPreferences sharedPreferences =
                    getContext()
                            .getSharedPreferences(
                                    "plugin_obvara-preferences", 0);
            try {
                String test = sharedPreferences.getString(
                        "googleplusUser", null);
                flag =  test != null && test.length() > 0;
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return flag;
    }

    @Override
    public String getOldVersionUserDisplayName() {
        String displayName = null;
        // Returns the legacy stored name as is, which may be empty. It is null when someone is
        // logged in or nothing is stored.
        if (!isLoggedIn()) {
            SharedPreferences sharedPreferences =
                    getContext()
                            .getSharedPreferences(
                                    "plugin_obvara-preferences", 0);
            try {
                displayName = sharedPreferences.getString("googleplusUser",
                        null);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return displayName;
    }

    @Override
    public JSONObject getPluginPreferences() {
        JSONObject preferences = new JSONObject();
        try {
            // With no stored circle list, only the public circle id "0" is sent. Otherwise the ids
            // of selected circles are read from storage, not from the in-memory list, so
            // unpersisted selection changes are not included.
            if (!hasValueForKey(GooglePlusPlugin.CIRCLES_LIST_PREFERENCE)) {
                JSONArray ja = new JSONArray();
                Circle publicCircle = new Circle(PUBLIC_CIRCLE_ID,
                        getContext().getString(R.string.googleplus_public_privacy));
                ja.put(publicCircle.getCircleId());
                preferences.put(CIRCLES, ja);
            } else {
                JSONArray ja = jsonArrayForKey(GooglePlusPlugin.CIRCLES_LIST_PREFERENCE);
                JSONArray circlesId = new JSONArray();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject circleJSON = ja.getJSONObject(i);
                    Circle circle = Circle.createCircleFromJSON(circleJSON);
                    if (circle != null && circle.isSelected()) {
                        circlesId.put(circle.getCircleId());
                    }
                }
                preferences.put(CIRCLES, circlesId);
            }

            boolean shareYourLocation = valueForKey(
                    "shareYourLocation",
                    false);
            // The flag is sent as a string prefixed with "B", giving "Btrue" or "Bfalse".
            preferences.put("shareYourLocation", "B"
                    + shareYourLocation);

        } catch (Exception e) {
            // On any failure, whatever was put so far is returned, possibly an empty object.
            Crashlytics.logException(e);
        }
        return preferences;
    }

    @Override
    public void overridePreferences(JSONObject prefs) {
        try {
            // We do not get the circles for this plugin
            boolean shareYourLocation = prefs.optBoolean(
                    "shareYourLocation",
                    false);

            // Only the location flag is taken from the given preferences; a missing key stores
            // false.
            setValueForKey("shareYourLocation",
                    shareYourLocation);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public boolean isUsingFacebookCheckIn() {
        // GooglePlusPostCustomizations reads this to decide whether a Facebook place is added to a
        // post.
        return valueForKey(USING_FACEBOOK_CHECKIN, DEFAULT_USING_FACEBOOK_CHECKIN);
    }
}
