/*
 * Lets the app post to a LinkedIn company page, relying on a parent LinkedInPlugin for login state
 * and user id. It keeps a list of Page objects in memory, saved as a JSON array under kPagesList.
 * The selected page's id, name and logo URL are stored under separate keys. init rebuilds the list
 * from storage and reselects the page whose id matches the stored id. The plugin counts as logged
 * in only when the parent is logged in and a page is selected. Posts are refused when empty or
 * when their text is over 700 characters.
 */
package com.obvara.android.mito.plugins.impl.linkedinpages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.login.LoginPageStrategy;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.model.Page;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedInPlugin;
import com.obvara.android.mito.plugins.impl.linkedinpages.ui.LinkedInPagesPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInPagesPlugin extends MitoPlugin {
    public static final String KIND = "linkedinpages";
    public static final String NAME = "LinkedIn Companies";
    public static final int DEFAULT_ORDER = 6;

    private static final String kPagesList = "kPagesList";
    private static final String kPluginCompanies = "kPluginCompanies";
    private static final String kPluginCompanyID = "kPluginCompanyID";
    private static final String kPluginCompanyName = "kPluginCompanyName";
    private static final String kPluginCompanyProfileURL = "kPluginCompanyProfileURL";

    /**
     * Filled by init from storage and extended by addPageToPagesList. Changes reach storage only
     * when persistPagesList is called.
     */
    private List<Page> pagesList = new ArrayList<Page>();

    private Page selectedPage;
    /**
     * Parent plugin; login state, user id and old-version user data are all read from it.
     */
    private final LinkedInPlugin mLinkedInPlugin;

    public LinkedInPagesPlugin(Context context, LinkedInPlugin plugin) {
        super(context);
        mLinkedInPlugin = plugin;
        pagesList = new ArrayList<Page>();
        init();
    }

    private void init() {
        // Clearing first keeps a repeated init from duplicating pages already in the list.
        clearPagesList();
        loadPagesListFromStorage();
        // If the stored id matches no loaded page, selectedPage stays null, and isLoggedIn then
        // returns false even though the id is still stored.
        selectedPage = null;

        if (this.hasValueForKey(kPluginCompanyID)) {
            String pageID = valueForKey(kPluginCompanyID);
            for (Page page : pagesList) {
                if (pageID.equals(page.getPageId())) {
                    selectedPage = page;
                    break;
                }
            }
        }
    }

    @Override
    protected LoginStrategy getLoginStrategy() {
        return new LoginPageStrategy();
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
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(R.drawable.linkedinpages_icon);
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.linkedinpages_icon;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public void loadHashTags() {
    }

    @Override
    public void loadFriends() {
    }

    @Override
    public Class getSettingsFragmentClass() {
        return null;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return LinkedInPagesPostFragment.class;
    }

    @Override
    public boolean logout(boolean localLogout, MitoActionBarActivity caller,
                          LogoutCallback callback) {
        // Clears every stored key of this plugin and its in-memory state, but does not log out the
        // parent plugin, and always reports success.
        removeUserPreferences();
        selectedPage = null;
        pagesList.clear();
        return true;
    }

    @Override
    public MitoPlugin getParentPlugin() {
        return mLinkedInPlugin;
    }

    @Override
    public String getLoggedInUserId() {
        return getParentPlugin().getLoggedInUserId();
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public MitoPluginSettings getSettings() {
        return null;
    }

    @Override
    public void overrideAccountsSetup(JSONObject pluginJSON) {

    }

    @Override
    protected void processUserInfo(JSONObject response) throws JSONException {

    }

    @Override
    public void removeUserPreferences() {
        super.removeUserPreferences();
        removeValueForKey(kPluginCompanyID);
        removeValueForKey(kPluginCompanyName);
        removeValueForKey(kPluginCompanies);
        removeValueForKey(kPluginCompanyProfileURL);
        // Removes the saved page list along with the selection keys, so a later init starts with
        // an empty list.
        removeValueForKey(kPagesList);
    }

    @Override
    public Page getSelectedPage() {
        return selectedPage;
    }

    @Override
    public boolean hasSelectedPage() {
        return selectedPage != null;
    }

    @Override
    public boolean isLoggedIn() {
        // Both conditions are needed: a parent login without a chosen page still counts as logged
        // out.
        return getParentPlugin().isLoggedIn() && hasSelectedPage();
    }

    /**
     * Reads the stored id, not selectedPage, so this can return an id even when init found no
     * matching page.
     */
    public String getPageID() {
        return valueForKey(kPluginCompanyID);
    }

    public String getPageName() {
        return valueForKey(kPluginCompanyName);
    }

    public String getPageProfileURL() {
        return valueForKey(kPluginCompanyProfileURL);
    }

    public Drawable getPageDefaultPicture() {
        return null;
    }

    @Override
    public boolean canHandlePostObject(MitoPostObject post) {
        if (post.isEmpty()) {
            return false;
        } else {
            MitoNetworkPostCustomizations cpo = post.getCustomPostForNetwork(KIND, this);
            // Custom text over 700 characters is refused. If it passes, the default text is still
            // checked: custom text of 500 characters with default text of 800 returns false.
            if ((cpo != null) && (cpo.getCustomPostText() != null) && (cpo.getCustomPostText().length() > 700)) {
                return false;
            } else if (post.getDefaultText().length() > 700) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onLoginCallback() {
    }

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        return new LinkedinPagesPostCustomizations(getContext());
    }


    public void clearPagesList() {
        pagesList.clear();
    }

    public void persistPagesList() {
        try {
            JSONArray ja = new JSONArray();

            // Rewrites the whole list each time, replacing whatever was stored under kPagesList.
            for (Page aPage : pagesList) {
                ja.put(aPage.toJSON());
            }

            setJSONArrayForKey(kPagesList, ja);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            // A JSONException also empties the in-memory list.
            pagesList.clear();
        }
    }

    private void loadPagesListFromStorage() {
        // One catch covers the whole loop, so an unreadable entry stops the load; pages read
        // before it stay in the list.
        try {
            JSONArray ja = jsonArrayForKey(kPagesList);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo != null) {
                        Page p = Page.createPageFromJSON(jo);
                        if (p != null) {
                            pagesList.add(p);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Missing "id", "logo" or "name" become empty strings through optString. The page is only
     * added in memory; persistPagesList must be called to save it.
     */
    public void addPageToPagesList(JSONObject _page) {
        if (_page != null) {
            String id = _page.optString("id");
            String profile_image_url = _page.optString("logo");
            String name = _page.optString("name");
            Page page = new Page(id, name);
            page.setProfileImageURL(profile_image_url);
            boolean selected = false;

            try {
                if (_page.has("selected")) {
                    // A page counts as selected only when "selected" is 1. A value that getInt
                    // cannot read is logged and leaves the page unselected.
                    if (_page.getInt("selected") == 1) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                } else
                    selected = false;
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
            page.setSelected(selected);
            pagesList.add(page);
        }
    }

    @Override
    public boolean setSelectedPage(JSONObject page) {
        if (page == null) {
            this.removeValueForKey(kPluginCompanyID);
            this.removeValueForKey(kPluginCompanyName);
            this.removeValueForKey(kPluginCompanyProfileURL);
            selectedPage = null;
            return false;
        } else {
            String id = page.optString("id");
            String profile_image_url = page.optString("logo");
            String name = page.optString("name");

            selectedPage = new Page(id, name);
            selectedPage.setProfileImageURL(profile_image_url);
            selectedPage.setSelected(true);

            this.setValueForKey(kPluginCompanyID, id);
            this.setValueForKey(kPluginCompanyName, name);
            this.setValueForKey(kPluginCompanyProfileURL, profile_image_url);

            return true;
        }
    }

    @Override
    public JSONObject getPluginPreferences() {
        // No preferences are exported; an empty object is always returned.
        JSONObject pref = new JSONObject();
        return pref;
    }

    @Override
    public void overridePreferences(JSONObject pref) {

    }

    @Override
    public boolean hasOldVersionUserInformation() {
        return getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public String getOldVersionUserDisplayName() {
        return getParentPlugin().getOldVersionUserDisplayName();
    }
}
