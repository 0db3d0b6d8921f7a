/*
 * Tumblr network plugin. It keeps the user's blogs in memory in blogsList and stores them as a
 * JSON array under kPluginBlogs, with the selected blog's ID and name under their own keys.
 * Account JSON passes through processUserInfo into processBlogs, which rebuild the list, select
 * the blog flagged selected and store the array. The constructor and selectBlogWithID read the
 * stored array back and match blogs by ID. Login needs both a stored user_id and a selected blog;
 * local logout wipes all of this state.
 */
package com.obvara.android.mito.plugins.impl.tumblr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.http.webservice.NetworkLogoutWS;
import com.obvara.android.mito.json.MitoJSONSerializer;
import com.obvara.android.mito.login.LoginStrategy;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.MitoPluginSettings;
import com.obvara.android.mito.plugins.impl.tumblr.login.TumblrWebviewStrategy;
import com.obvara.android.mito.plugins.impl.tumblr.ui.TumblrPostFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.settings.tumblr.TumblrSettingsFragment;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TumblrPlugin extends MitoPlugin {
    public static final String KIND = "tumblr";
    public static final String NAME = "Tumblr";
    public static final int DEFAULT_ORDER = 5;
    private static final String kPluginBlogID = "kPluginBlogID";
    private static final String kPluginBlogName = "kPluginBlogName";
    private static final String kPluginBlogs = "kPluginBlogs";
    public static final String BLOGS = "blogs";
    /**
     * In-memory blog list, mirrored to storage by persistBlogsList; clearBlogList empties it and
     * also removes the stored array.
     */
    private ArrayList<Blog> blogsList = new ArrayList<>();
    /**
     * Null until a blog matches by ID or arrives flagged selected; isLoggedIn depends on it.
     */
    private Blog selectedBlog;

    //=====================================================================
    public TumblrPlugin(Context context) {
        super(context);
        // The stored list is loaded first so the saved ID can be matched against it. If no stored
        // blog has that ID, selectedBlog stays null and the plugin counts as logged out even with
        // a user_id stored.
        loadBlogsFromStorage();
        String blogId = valueForKey(kPluginBlogID);
        if ((blogId != null) && (blogId.length() > 0) && (blogsList != null)) {
            for (Blog b : blogsList) {
                if (blogId.equals(b.getBlogID())) {
                    selectedBlog = b;
                    break;
                }
            }
        }
    }

    /**
     * Appends to blogsList without clearing it first. An exception stops the loop, keeping the
     * blogs parsed up to that point.
     */
    private void loadBlogsFromStorage() {

        try {
            JSONArray ja = jsonArrayForKey(kPluginBlogs);
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject pageJSON = ja.getJSONObject(i);
                    if (pageJSON != null) {
                        // An entry missing id, name or url still produces a Blog, because fromJSON
                        // logs the error and leaves its fields unset.
                        Blog blog = Blog.createBlogFromJSON(pageJSON);
                        if (blog != null) {
                            blogsList.add(blog);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    //=====================================================================
    protected LoginStrategy getLoginStrategy() {
        return new TumblrWebviewStrategy();
    }

    //=====================================================================
    public String kind() {
        return KIND;
    }

    public String getNetworkName() {
        return NAME;
    }

    @Override
    public String getPublicNetworkName() {
        return NAME;
    }

    //=====================================================================
    @Override
    public Drawable getPluginDefaultImage() {
        return getContext().getResources().getDrawable(getPluginDefaultImageId());
    }

    public static int getPluginDefaultImageId() {
        return R.drawable.tumblr_icon;
    }

    @Override
    public int getDefaultOrder() {
        return DEFAULT_ORDER;
    }

    //=====================================================================
    public boolean isLoggedIn() {
        // Both conditions are required. For example, a stored user whose saved blog ID matched no
        // blog is not logged in.
        return (hasValueForKey("user_id") && (selectedBlog != null));
    }

    @Override
    public boolean logout(boolean localLogout, MitoActionBarActivity caller, LogoutCallback callback) {

        boolean networkLogoutCompletedToCaller = false;

        // The ID is read before preferences are removed so the network request can still carry it.
        String userId = getLoggedInUserId();
        removeUserPreferences();
        selectedBlog = null;
        blogsList.clear();

        if (localLogout || callback == null) {
            networkLogoutCompletedToCaller = true;
        } else {
            setLogoutCallback(callback);

            Bundle args = NetworkLogoutWS.buildRequest(getContext(), KIND, userId);
            Intent intent = new Intent(getContext(), NetworkLogoutWS.class);
            // The request bundle built by NetworkLogoutWS carries its own target URI, which
            // becomes the intent data.
            Uri action = args.getParcelable("com.obvara.android.arg.uri");
            intent.putExtra("com.obvara.android.arg.params", args);
            intent.putExtra("name", KIND);
            intent.setData(action);
            caller.startService(intent);
        }

        return networkLogoutCompletedToCaller;
    }

    //===============================================
    public Class getSettingsFragmentClass() {
        return TumblrSettingsFragment.class;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return TumblrPostFragment.class;
    }

    //===============================================
    //TODO: Fill in with user info?
    public MitoPluginSettings getSettings() {
        return null;
    }

    //===============================================
    public void removeUserPreferences() {

        // Only stored keys are removed here; logout separately resets selectedBlog and blogsList.
        super.removeUserPreferences();
        removeValueForKey(kPluginBlogID);
        removeValueForKey(kPluginBlogName);
        removeValueForKey(kPluginBlogs);
    }

    //===============================================
    public boolean hasSelectedPage() {
        // Having a selected page is the same test as being logged in, since login requires a
        // selected blog.
        return isLoggedIn();
    }

    /**
     * Read from storage rather than from selectedBlog; both are set together when a blog is
     * selected.
     */
    public String getPageID() {
        return valueForKey(kPluginBlogID);
    }

    public String getPageName() {
        return valueForKey(kPluginBlogName);
    }

    //TODO: Change
    public String getPageProfileURL() {
        return null;
    }

    //TODO: Change
    public Drawable getPageDefaultPicture() {
        return null;
    }

    //===============================================
    @Override
    public boolean canHandlePostObject(MitoPostObject postObject) {
        // Any non-empty post is accepted.
        return !postObject.isEmpty();
    }

    //=====================================================================
    public boolean loginWithSelectedAccount(JSONObject account) {
        // processUserInfo already calls processBlogs, so the second call rebuilds the same list.
        // The result is whether a user_id is stored afterwards, and any exception yields false.
        boolean ret = false;
        try {
            clearBlogList();

            processUserInfo(account);
            processBlogs(account);
            ret = hasValueForKey("user_id");
            //TODO: If none selected???
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return ret;
    }


    @Override
    public void overrideAccountsSetup(JSONObject accounts) {

        // Every account with activeUser equal to 1 is processed in iteration order. Each pass
        // clears the list, so when several accounts are active the last one's blogs remain. An
        // exception stops the iteration.
        boolean hasAnActiveAccount = false;
        this.clearBlogList();
        if (accounts != null) {

            try {
                Iterator<String> keys = accounts.keys();
                while (keys.hasNext()) {
                    String accountKey = keys.next();
                    JSONObject account = accounts.getJSONObject(accountKey);

                    // A missing activeUser field counts as inactive.
                    if (account.has("activeUser") ? (account.getInt("activeUser") == 1) : false) {
                        hasAnActiveAccount = true;
                        processUserInfo(account);
                        processBlogs(account);
                    }
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        // If nothing active was found or no blog ended up selected, local logout empties the list,
        // so the following persist stores an empty array.
        if (!hasAnActiveAccount || this.selectedBlog == null) {
            logout(true, null, null);
        }

        persistBlogsList();
    }

    /**
     * A null ID logs out locally. Otherwise the method appends the stored blogs to the current
     * list and selects the first one whose ID matches, saving its ID and name. With no match, the
     * selection and the stored keys stay as they were.
     */
    public void selectBlogWithID(String selectedBlogID) {

        if (selectedBlogID == null) {
            logout(true, null, null);
        } else {
            if (blogsList == null) {
                blogsList = new ArrayList<Blog>();
            }
            this.loadBlogsFromStorage();
            if ((selectedBlogID != null) && (selectedBlogID.length() > 0) && (blogsList != null)) {
                for (Blog b : blogsList) {
                    if (selectedBlogID.equals(b.getBlogID())) {
                        selectedBlog = b;
                        setValueForKey(kPluginBlogID, b.getBlogID());
                        setValueForKey(kPluginBlogName, b.getBlogName());
                        break;
                    }
                }
            }
        }

    }

    /**
     * The list and stored array are rebuilt from the account's "blogs" array. Each entry whose
     * selected is 1 becomes the selection, so the last flagged entry wins. With no array, an empty
     * list is persisted and selectedBlog is not touched.
     */
    public void processBlogs(JSONObject account) throws JSONException {

        JSONArray blogs = account.optJSONArray(BLOGS);
        //actually cleaning up the old list from previos usr
        this.clearBlogList();
        if (blogs != null && blogs.length() > 0) {
            for (int j = 0; j < blogs.length(); j++) {
                JSONObject blog = blogs.getJSONObject(j);
                Blog b = Blog.createBlogFromJSON(blog);
                blogsList.add(b);
                boolean activeBlog = blog.has("selected") ? (blog.getInt("selected") == 1) : false;
                if (activeBlog) {
                    selectedBlog = b;
                    setValueForKey(kPluginBlogID, b.getBlogID());
                    setValueForKey(kPluginBlogName, b.getBlogName());
                }
            }
        }
        persistBlogsList();
    }

    @Override
    protected void processUserInfo(JSONObject account) throws JSONException {

        if (account != null && account.has("id")) {
            String activeUserID = valueForKey("user_id");
            String userID = account.getString("id");
            // optString without a fallback returns an empty string for a missing key, so email and
            // profile image URL are stored as "" rather than null.
            String email = account.optString("email");
            String user_name = account.optString("user_name", null);
            String display_name = account.optString("display_name", null);
            String profileimageurl = account.optString("profile_image_url");
            if (!userID.equals(activeUserID)) {
                logout(true, null, null);
            }
            if (user_name == null) {
                // A missing screen_name leaves user_name null, so the settings display name
                // falls back to the display name or the user ID.
                user_name = account.optString("screen_name", null);
            }
            if (display_name == null) {
                display_name = account.optString("name", null);
            }
            // Example: {"id":"42","name":"Ann"} stores user_displayname "Ann" and a null username,
            // so the settings display name becomes "Ann". With neither name field present, it
            // becomes "42".
            setValueForKey("user_id", userID);
            setValueForKey("user_displayname", display_name);
            setValueForKey("user_username", user_name);
            if (user_name != null) {
                setValueForKey("user_settings_display_name", user_name);
            } else if (display_name != null) {
                setValueForKey("user_settings_display_name", display_name);
            } else {
                setValueForKey("user_settings_display_name", userID);
            }
            setValueForKey("user_email", email);
            // First and last names are always reset to null, because these fields are not read
            // from the account.
            setValueForKey("user_firstname", null);
            setValueForKey("user_lastname", null);
            setValueForKey("user_profileimageurl", profileimageurl);

            processBlogs(account);
        } else {
            logout(true, null, null);
        }
    }

    public Blog getSelectedBlog() {
        return selectedBlog;
    }


    /**
     * Writes every blog in memory as one array under kPluginBlogs. On a JSONException the
     * in-memory list is emptied.
     */
    private void persistBlogsList() {
        try {
            JSONArray ja = new JSONArray();
            for (Blog aBlog : blogsList) {
                ja.put(aBlog.toJSON());
            }
            setJSONArrayForKey(kPluginBlogs, ja);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            blogsList.clear();
        }
    }

    /**
     * Clears the list and the stored array but leaves selectedBlog and the stored blog ID and name
     * keys as they are.
     */
    private void clearBlogList() {
        if (blogsList == null) {
            blogsList = new ArrayList<Blog>();
        } else {
            blogsList.clear();
        }
        removeValueForKey(kPluginBlogs);
    }

    @Override
    public void onLoginCallback() {
        // A completed login marks the plugin as in use.
        setPluginInUse(true);
    }

    @Override
    public void loadHashTags() {

    }

    @Override
    public void loadFriends() {

    }

    @Override
    public MitoNetworkPostCustomizations getCustomPostCustomization() {
        // Each call returns a new, empty customization bound to this plugin's kind.
        return new TumblrPostCustomizations(getContext());
    }

    @Override
    public JSONObject getPluginPreferences() {
        // The plugin has no preferences to export, so an empty object is returned.
        JSONObject j = new JSONObject();
        return j;
    }

    @Override
    public void overridePreferences(JSONObject prefs) {

    }

    /**
     * Processes active accounts like overrideAccountsSetup. It never logs out when nothing is
     * active or selected, and persists whatever list results.
     */
    public void manuallySetAccount(JSONObject accounts) {

        this.clearBlogList();
        if (accounts != null) {

            try {
                Iterator<String> keys = accounts.keys();
                while (keys.hasNext()) {
                    String accountKey = keys.next();
                    JSONObject account = accounts.getJSONObject(accountKey);

                    if (account.has("activeUser") ? (account.getInt("activeUser") == 1) : false) {
                        processUserInfo(account);
                        processBlogs(account);
                    }
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        persistBlogsList();
    }

    @Override
    public boolean hasOldVersionUserInformation() {
        // The legacy preferences file is consulted only while not logged in. Data is reported only
        // for a non-empty "tumblrUser" value, and mode 0 is Context.MODE_PRIVATE.
        boolean hasData = false;
        if (!this.isLoggedIn()) {
            final String oldPreferenceFiled = "tumblrUser";
            SharedPreferences prefs1 = getContext().getSharedPreferences("plugin_obvara-preferences",
                0);
            try {
                String test = prefs1.getString(oldPreferenceFiled, null);
                if (test != null && test.length() > 0) {
                    hasData = true;
                }
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        return hasData;
    }

    @Override
    public String getOldVersionUserDisplayName() {
        // Returns the raw legacy value, which can be an empty string even though
        // hasOldVersionUserInformation would then report false. It returns null when logged in.
        String ret = null;
        if (!this.isLoggedIn()) {
            final String oldPreferenceFiled = "tumblrUser";
            SharedPreferences prefs1 = getContext().getSharedPreferences("plugin_obvara-preferences",
                0);
            try {
                ret = prefs1.getString(oldPreferenceFiled, null);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        return ret;
    }

    /**
     * Serializable blog record, created only through createBlogFromJSON because the constructor is
     * private.
     */
    public static class Blog implements MitoJSONSerializer {
        public static final String URL = "url";
        private String blogName;
        private String blogURL;
        private String blogID;
        private boolean selected;

        private Blog() {
        }

        public static Blog createBlogFromJSON(JSONObject blogJSON) {
            Blog blog = new Blog();
            blog.fromJSON(blogJSON);
            return blog;
        }

        public String getBlogName() {
            return blogName;
        }

        private void setBlogName(String blogName) {
            this.blogName = blogName;
        }

        public String getBlogURL() {
            return blogURL;
        }

        private void setBlogURL(String blogURL) {
            this.blogURL = blogURL;
        }

        public String getBlogID() {
            return blogID;
        }

        private void setBlogID(String blogID) {
            this.blogID = blogID;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Null id, name or url are left out of the output. selected is always written, as a JSON
         * boolean.
         */
        public JSONObject toJSON() {
            JSONObject j = new JSONObject();
            try {
                if (blogID != null) {
                    j.putOpt("id", blogID);
                }
                if (blogName != null) {
                    j.putOpt("name", blogName);
                }
                if (blogURL != null) {
                    j.putOpt(URL, blogURL);
                }
                j.put("selected", selected);

            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
            return j;
        }

        /**
         * id, name and url are all read before any setter runs, so if one is missing no fields are
         * set and selected stays false.
         */
        public void fromJSON(JSONObject blogJSON) {
            try {
                String id = blogJSON.getString("id");
                String name = blogJSON.getString("name");
                String url = blogJSON.getString(URL);
                setBlogID(id);
                setBlogName(name);
                setBlogURL(url);
                // selected counts only when its string form is "1". An integer 1 qualifies, but a
                // boolean true written by toJSON reads as "true" and gives false.
                setSelected(blogJSON.has("selected") ? blogJSON.getString("selected").equals("1") ? true : false : false);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

    }
}
