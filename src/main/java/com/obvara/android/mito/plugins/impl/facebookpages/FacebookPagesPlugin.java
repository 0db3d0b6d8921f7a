/*
 * Represents a Facebook Pages posting target that depends on a parent Facebook plugin: the user
 * id, login state and old-version account data come from the parent, and this plugin only keeps a
 * list of pages and one selected page. On construction it loads the stored page list and restores
 * the selection by matching the stored page ID against that list. Callers fill the list with
 * addPageToPagesList and save it with persistPagesList. setSelectedPage stores the chosen page's
 * id, name and logo URL under separate keys. Logout drops the stored selection and the in-memory
 * state.
 */
package com.obvara.android.mito.plugins.impl.facebookpages;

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
import com.obvara.android.mito.plugins.impl.facebook.FacebookPlugin;
import com.obvara.android.mito.plugins.impl.facebookpages.ui.FacebookPagesPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.mito.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom post plugin implementation class for FacebookPages plugin. It's used as a "child" plugin of the Facebook plugin.
 */
public class FacebookPagesPlugin extends MitoPlugin {

    public static final String NAME = "Facebook Pages";
    public static final String KIND = "facebookpages";
    public static final int DEFAULT_ORDER = 1;

    /**
     * Parent plugin, set once in the constructor; getParentPlugin returns it and several methods
     * delegate to it.
     */
    private final FacebookPlugin mFacebookPlugin;

    /**
     * In-memory page list; it is written to storage under kPagesList only when persistPagesList
     * runs, so pages added with addPageToPagesList are lost on restart until then.
     */
    private ArrayList<Page> pagesList;

    /**
     * Null means no page is chosen, which makes isLoggedIn false even when the parent Facebook
     * plugin is logged in.
     */
    private Page selectedPage;

    private static final String kSelectedPageID           = "kSelectedPageID";
    /**
     * kPagesList holds the serialized page list; the kPluginPage* keys hold the fields of the
     * selected page written by setSelectedPage.
     */
    private static final String kPagesList                = "kPagesList";
    private static final String kPluginPageID             = "kPluginPageID";
    private static final String kPluginPages              = "kPluginPages";
    private static final String kPluginPageName           = "kPluginPageName";
    private static final String kPluginPageProfileURL     = "kPluginPageProfileURL";

    public FacebookPagesPlugin(Context context, FacebookPlugin parentPlugin){
        super(context);
        mFacebookPlugin = parentPlugin;
        // The list must exist before init runs, because init clears it and then fills it from
        // storage.
        this.pagesList = new ArrayList<Page>();

        init();
    }

    @Override
    public String getLoggedInUserId() {
        return getParentPlugin().getLoggedInUserId();
    }

    @Override
    protected LoginStrategy getLoginStrategy() {
        // A new strategy object is built on every call.
        return new LoginPageStrategy();
    }

    @Override
    public MitoPlugin getParentPlugin() {
        return mFacebookPlugin;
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
        return getContext().getResources().getDrawable(R.drawable.facebookpages_icon);
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.facebookpages_icon;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public boolean isLoggedIn(){
        // Both conditions must hold: a logged-in parent with no selected page still counts as
        // logged out.
        return mFacebookPlugin.isLoggedIn() && hasSelectedPage();
    }


    @Override
    public boolean hasSelectedPage() {
        return selectedPage != null;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return null;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return FacebookPagesPostFragment.class;
    }


    @Override
    public boolean logout(boolean localLogout, MitoActionBarActivity caller, LogoutCallback callback) {
        // Removes the stored selected-page keys. The stored kPagesList entry is left in place
        // here; clearPagesList is what removes it.
        removeUserPreferences();

        this.selectedPage = null;
        this.pagesList.clear();

        // Returns true on every call; the callback is not invoked here.
        return true;
    }

    @Override
    public MitoPluginSettings getSettings() {
        return null;
    }

    /************************************************
     * NOTE:
     * Facebook Pages plugin does not have their own preferences.
     * The overrideAccountsSetup, overridePreferences, loadHashTags, loadFriends,
     * onLoginCallback and processUserInfo are not supported.
     **************************************************/

    @Override
    public void overrideAccountsSetup(JSONObject userProfile) {

    }

    @Override
    public void removeUserPreferences() {
        // Clears the base plugin's preferences first, then this plugin's own selected-page keys.
        super.removeUserPreferences();

        removeValueForKey(kPluginPageID);
        removeValueForKey(kPluginPageName);
        removeValueForKey(kPluginPages);
        removeValueForKey(kPluginPageProfileURL);
    }

    public String getPageID() {
        return this.valueForKey(kPluginPageID);
    }

    public String getPageName() {
        return this.valueForKey(kPluginPageName);
    }

    public String getPageProfileURL() {
        return this.valueForKey(kPluginPageProfileURL);
    }

    public Drawable getPageDefaultPicture() {
        return null;
    }

    @Override
    protected void processUserInfo(JSONObject user) throws JSONException {}

    @Override
    public void onLoginCallback() {}

    @Override
    public boolean canHandlePostObject(MitoPostObject object)
    {
        // Accepts any post object that is not empty; no page-specific checks are made here.
        return !object.isEmpty();
    }

    @Override
    public void loadHashTags() {}

    @Override
    public void loadFriends() {}

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        // Builds a new customization object on each call, so its page ID and changed flag start
        // unset.
        return new FacebookPagesPostCustomizations(getContext());
    }

    /**
     * Clears both the in-memory list (recreating it if null) and its stored copy.
     */
    public void clearPagesList() {
        if (this.pagesList == null) {
            this.pagesList = new ArrayList<Page>();
        }
        else
        {
            this.pagesList.clear();
        }

        removeValueForKey(kPagesList);
    }

    @Override
    public JSONObject getPluginPreferences() {
        // Returns an empty object, so there are no preferences to export.
        JSONObject result = new JSONObject();

        return result;
    }

    @Override
    public void overridePreferences(JSONObject preferences) {
        // no-op
    }

    /**
     * Rebuilds the whole array from the in-memory list and overwrites the stored one. If any page
     * fails to serialize, the write is skipped, the previous stored array stays, and the in-memory
     * list is emptied.
     */
    public void persistPagesList() {
        JSONArray list;
        try {
            list = new JSONArray();
            for (Page aPage : this.pagesList) {
                list.put(aPage.toJSON());
            }
            setJSONArrayForKey(kPagesList, list);
        }
        catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            this.pagesList.clear();
        }
    }

    /**
     * Order matters: the list must be loaded before the stored selected ID can be matched against
     * it.
     */
    private void init() {
        this.pagesList.clear();
        this.loadPagesListFromStorage();

        this.selectedPage = null;

        // If the stored ID matches no loaded page, for example because the list was never
        // persisted, selectedPage stays null and the plugin reports logged out.
        if (this.hasValueForKey(kPluginPageID)) {
            String selectedID = this.valueForKey(kPluginPageID);
            for(Page aPage : this.pagesList) {
                if (selectedID.equals(aPage.getPageId())) {
                    this.selectedPage = aPage;
                    break;
                }
            }
        }
    }

    /**
     * Entries that are null or that Page.createPageFromJSON cannot build are skipped. Any
     * exception stops loading, but the pages added before it stay in the list.
     */
    private void loadPagesListFromStorage() {
        JSONArray pages;
        try {
            pages = this.jsonArrayForKey(kPagesList);
            if (pages != null && pages.length() > 0) {
                for (int i = 0; i < pages.length(); i ++) {
                    JSONObject aPageJSON = pages.getJSONObject(i);
                    if (aPageJSON != null) {
                        Page aPage = Page.createPageFromJSON(aPageJSON);
                        if (aPage != null) {
                            this.pagesList.add(aPage);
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
     * Missing "id", "logo" or "name" keys become empty strings through optString. Null input adds
     * nothing.
     */
    public void addPageToPagesList(JSONObject page) {
        if (page != null) {
            String id = page.optString("id");
            String profile_image_url = page.optString("logo");
            String name = page.optString("name");

            Page customPage = new Page(id, name);
            customPage.setProfileImageURL(profile_image_url);

            boolean selected = false;
            try {
                // Only a value that getInt reads as 1 marks the page selected; for example 0 or a
                // missing key gives false, and a non-numeric value throws, is logged and also
                // leaves false.
                if (page.has("selected") && page.getInt("selected") == 1) {
                    selected = true;
                } else {
                    selected = false;
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }

            customPage.setSelected(selected);

            // There is no duplicate check, so adding the same id twice gives two entries.
            this.pagesList.add(customPage);
        }
    }

    @Override
    public Page getSelectedPage() {
        return this.selectedPage;
    }

    @Override
    public boolean setSelectedPage(JSONObject page) {
        // Returns false only when page is null. In that case the stored selection keys are removed
        // and the selection is cleared.
        boolean result = true;

        if (page == null) {
            this.removeValueForKey(kPluginPageID);
            this.removeValueForKey(kPluginPageName);
            this.removeValueForKey(kPluginPageProfileURL);

            this.selectedPage = null;
            result = false;
        }
        else
        {
            String id = page.optString("id");
            String profile_image_url = page.optString("logo");
            String name = page.optString("name");

            // Builds a new Page rather than reusing the matching list entry, and the selected
            // flags of list entries are not changed.
            this.selectedPage = new Page(id, name);
            this.selectedPage.setProfileImageURL(profile_image_url);
            this.selectedPage.setSelected(true);

            // Stored so that init can restore this selection after a restart, provided the page
            // list was persisted too.
            this.setValueForKey(kPluginPageID, id);
            this.setValueForKey(kPluginPageName, name);
            this.setValueForKey(kPluginPageProfileURL, profile_image_url);
        }

        return result;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        return this.getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public String getOldVersionUserDisplayName() {
        return this.getParentPlugin().getOldVersionUserDisplayName();
    }
}
