/*
 * Manages the pages a user can post to under a parent Google+ plugin, and tracks which one is
 * selected. The page list is held in memory and saved as a JSON array under its own storage key.
 * The selected page's id, name and logo URL are saved under separate keys. On construction, init
 * reloads the list and restores the selection by matching the saved id against it. The plugin
 * counts as logged in only while the parent is logged in and a page is selected.
 */
package com.obvara.android.mito.plugins.impl.googlepluspages;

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
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPlugin;
import com.obvara.android.mito.plugins.impl.googlepluspages.ui.GooglePlusPagesPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.mito.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPagesPlugin extends MitoPlugin {

    public static final String NAME = "Google+ Pages";
    public static final String KIND = "googlepluspages";
    public static final int DEFAULT_ORDER = 3;



    /**
     * Parent plugin passed to the constructor; login state, user id and legacy-account queries are
     * all delegated to it.
     */
    private final GooglePlusPlugin mGooglePlusPlugin;

    /**
     * Storage key of the JSON array that persistPagesList writes, loadPagesListFromStorage reads
     * and clearPagesList removes.
     */
    private static final String kPagesList = "kPagesList";
	/**
	 * This key and the next two hold the selected page's fields, written by setSelectedPage and
	 * read by init and the getters below.
	 */
	private static final String kPluginPageID = "kPluginPageID";
	private static final String kPluginPageName = "kPluginPageName";
	private static final String kPluginPageProfileURL = "kPluginPageProfileURL";
    private static final String kSelectedPageID = "kSelectedPageID";
    private static final String kPluginPages = "kPluginPages";
    /**
     * In-memory page list, filled from storage in init and by addPageToPagesList; changes reach
     * storage only when persistPagesList is called.
     */
    private ArrayList<Page> pagesList;
    /**
     * Null means no page is chosen, which makes hasSelectedPage and isLoggedIn false.
     */
    private Page selectedPage;


    public GooglePlusPagesPlugin(Context context, GooglePlusPlugin googlePlusPlugin) {
        super(context);
        mGooglePlusPlugin = googlePlusPlugin;
        // The list must exist before init runs, because init clears it and then fills it.
        pagesList = new ArrayList<Page>();
        init();
    }

    /**
     * Loads the list first, then looks up the saved id in it, so the restored selection is the
     * list's own Page object. If the saved id is "p2" and the list holds p1 and p2, selectedPage
     * becomes p2. If no entry matches, selectedPage stays null even though the id is still stored.
     */
    private void init() {
        pagesList.clear();
        loadPagesListFromStorage();
        selectedPage = null;
        if(hasValueForKey(kPluginPageID)) {
            String id = valueForKey(kPluginPageID);
            for(Page aPage : pagesList) {
                if(id.equals(aPage.getPageId())) {
                    selectedPage = aPage;
                    return;
                }
            }

        }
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
        return getContext().getResources().getDrawable(R.drawable.googlepluspages_icon);
    }

    public  static int getPluginDefaultImageId() {
        return R.drawable.googlepluspages_icon;
    }

    @Override
    public MitoPlugin getParentPlugin() { return mGooglePlusPlugin;}

    @Override
    public String getLoggedInUserId() {
        // The pages plugin has no user of its own, so it reports the parent's user id.
        return getParentPlugin().getLoggedInUserId();
    }

    @Override
    protected LoginStrategy getLoginStrategy() {
        return new LoginPageStrategy();
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    @Override
    public boolean isLoggedIn() {
        // Both conditions must hold; for example, a logged-in parent with no chosen page gives
        // false.
        return mGooglePlusPlugin.isLoggedIn() && hasSelectedPage();
    }

    @Override
    public boolean isPagesPlugin() {
        return true;
    }

    @Override
    public Class getSettingsFragmentClass() {
        return null;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return GooglePlusPagesPostFragment.class;
    }

    /**
     * Local only: the arguments are ignored, no request is sent, and the result is always true.
     * Stored selection keys and the in-memory list are cleared.
     */
    @Override
    public boolean logout(boolean localLogout, MitoActionBarActivity caller, MitoPlugin.LogoutCallback callback) {
        removeUserPreferences();
        selectedPage = null;
        pagesList.clear();
        return true;
    }

    @Override
    public MitoPluginSettings getSettings() {
        return null;
    }


    @Override
    public void removeUserPreferences() {
        // Base-class preferences are removed first, then this plugin's own page keys.
        super.removeUserPreferences();
        removeValueForKey(kPluginPageID);
        removeValueForKey(kPluginPageName);
        removeValueForKey(kPluginPages);
        removeValueForKey(kPluginPageProfileURL);
    }
    @Override
    public boolean hasSelectedPage() {
        return selectedPage != null;
    }

    @Override
	public void overrideAccountsSetup(JSONObject animoteSettings) {

	}

    @Override
    public void overridePreferences(JSONObject animoteSettings) {

    }

    @Override
    protected void processUserInfo(JSONObject account) throws JSONException {
    }

    @Override
	public void onLoginCallback() {

	}
    
   
    public String getPageID() {
    	return valueForKey(kPluginPageID);
    }
    public String getPageName() {
    	return valueForKey(kPluginPageName);
    }
    public String getPageProfileURL() {
    	return valueForKey(kPluginPageProfileURL);
    }
    public Drawable getPageDefaultPicture() {
    	return null;
    }
	
	@Override
	public boolean canHandlePostObject(MitoPostObject postObject) {
		// Any non-empty post is accepted; no length limit applies here.
		return !postObject.isEmpty();
	}
	
	@Override
	public void loadHashTags() {

	}

	@Override
	public void loadFriends() {

	}

	@Override
	public MitoNetworkPostCustomizations getCustomPostCustomization() {
		// A new customization object is built on each call.
		return new GooglePlusPagesPostCustomizations(getContext());
	}
    /**
     * Re-creates the list if it is null; otherwise empties it. Either way the stored array is also
     * removed.
     */
    public void clearPagesList() {
        if(pagesList == null) {
            pagesList = new ArrayList<Page>();
        } else {
            pagesList.clear();
        }
        removeValueForKey(kPagesList);
    }

    /**
     * Serialises the pages in list order and replaces the stored array. If a page fails to
     * serialise, storage is not written and the in-memory list is emptied instead.
     */
    public void persistPagesList() {
        try {
            JSONArray ja = new JSONArray();
            for(Page aPage : pagesList) {
                ja.put(aPage.toJSON());
            }
            setJSONArrayForKey(kPagesList, ja);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            pagesList.clear();
        }

    }
    
    /**
     * Appends without clearing, so callers must clear first, as init does. Entries for which
     * createPageFromJSON returns null are skipped. An exception stops the loop and keeps the pages
     * added so far.
     */
    private void loadPagesListFromStorage() {
        try {
            JSONArray ja = jsonArrayForKey(kPagesList);
            if(ja != null &&  ja.length() > 0) {
                for(int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    if(jo != null) {
                        Page aPage = Page.createPageFromJSON(jo);
                        if(aPage != null) {
                            pagesList.add(aPage);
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
     * Builds a page from the "id", "name" and "logo" fields; optString yields an empty string for
     * any missing one. Pages are added without a duplicate check, the selection is left unchanged
     * and nothing is saved.
     */
    public void addPageToPagesList(JSONObject _page) {
        if(_page != null) {
            String id = _page.optString("id");
            String profile_image_url = _page.optString("logo");
            String name = _page.optString("name");
            Page page = new Page(id, name);
            page.setProfileImageURL(profile_image_url);
            boolean selected = false;
            try {
                if(_page.has("selected")) {
                    // The page counts as selected only when "selected" reads as the integer 1. A
                    // value that cannot be read as an int throws, is logged, and leaves the flag
                    // false.
                    if(_page.getInt("selected") == 1) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                } else {
                    selected =false;
                }
            } catch(Exception ex) {
                Log.e("OBVARA ANDROID ", "Caught Exception", ex);
                Crashlytics.logException(ex);
            }
            page.setSelected(selected);
            pagesList.add(page);


        }

    }

    @Override
    public Page getSelectedPage() {
        return selectedPage;
    }

    /**
     * A null page clears the stored selection and returns false. Otherwise a new Page marked
     * selected is built, its id, name and logo are saved, and true is returned. The saved id is
     * what init matches against the list the next time the plugin is constructed.
     */
    @Override
    public boolean setSelectedPage(JSONObject page) {
        boolean result = true;
        if(page == null) {
            removeValueForKey(kPluginPageID);
            removeValueForKey(kPluginPageName);
            removeValueForKey(kPluginPageProfileURL);
            selectedPage = null;
            result = false;
        } else {
            String id = page.optString("id");
            String profile_image_url = page.optString("logo");
            String name = page.optString("name");
            selectedPage = new Page(id, name);
            selectedPage.setProfileImageURL(profile_image_url);
            selectedPage.setSelected(true);
            setValueForKey(kPluginPageID,id);
            setValueForKey(kPluginPageName,name);
            setValueForKey(kPluginPageProfileURL,profile_image_url);
        }
        return result;
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        return getParentPlugin().hasOldVersionUserInformation();
    }

    @Override
    public String getOldVersionUserDisplayName() {
        return getParentPlugin().getOldVersionUserDisplayName();
    }


    @Override
    public JSONObject getPluginPreferences() {
        // This plugin has no preferences, so an empty object is returned.
        JSONObject preferences = new JSONObject();
        return preferences;
    }

}
