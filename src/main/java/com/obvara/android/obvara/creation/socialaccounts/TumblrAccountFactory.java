/*
 * Creates one Tumblr account per qualifying blog of a user. buildAccountFromJson reads the
 * user-level id, names and email. getSelectedBlogs filters the "blogs" array. createAccountsInDB
 * combines the two into accounts keyed by group, user id and blog id, persisting each through the
 * shared accounts DAO.
 */
package com.obvara.android.obvara.creation.socialaccounts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.Blog;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.TumblrAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TumblrAccountFactory extends SocialAccountFactory {
    /**
     * Key of the blogs array in the user JSON.
     */
    public static final String BLOGS = "blogs";

    public TumblrAccountFactory(Context context) {
        super(context, "tumblr");
    }


    @Override
    public List<SocialAccount> createAccountsInDB(JSONObject userObject, Group group) throws JSONException {
        // Returns null only when the user object is null or has no id; a user with no qualifying
        // blogs gets an empty list instead.
        if (userObject != null && userObject.has(UserAccountJSONI.ID)) {
            List<SocialAccount> accountsCreated = new ArrayList<>();
            String groupID = group.getGroupID();
            // The user-level account is never persisted; it only supplies the id, user name and
            // email copied onto every blog account.
            TumblrAccount accountData = (TumblrAccount) buildAccountFromJson(userObject, groupID);
            List<Blog> blogs = getSelectedBlogs(userObject, group.isADefaultGroup());

            for (Blog blog : blogs) {
                String blogID = accountData.getId();
                String pageID = blog.getBlogID();
                // Each blog yields a different key because its blog ID is the page part, while
                // logging in again with the same group, user and blog gives the same key, so
                // createOrUpdateAccount updates instead of duplicating.
                String accountKey = SocialAccount.generateKey(groupID, blogID, pageID, mKind);
                TumblrAccount socialAccount = getSocialAccountObject(mAppContext, accountKey);

                socialAccount.setId(blogID);
                socialAccount.setPageID(pageID);
                socialAccount.setGroupID(groupID);
                socialAccount.setDisplay_name(blog.getBlogName());
                socialAccount.setSettings_display_name(blog.getBlogName());
                socialAccount.setUser_name(accountData.getUser_name());
                socialAccount.setEmail(accountData.getEmail());
                String imageUrl = blog.getBlogURL();
                socialAccount.setProfileImageURL(imageUrl.replaceFirst("^http://", "https://"));

                socialAccount.setOrderInSettings(blog.getOrder());

                accountsCreated.add(socialAccount);
                accountsDAO.createOrUpdateAccount(socialAccount);
            }

            return accountsCreated;
        } else {
            return null;
        }
    }

    @Override
    public SocialAccount buildAccountFromJson(JSONObject userObject, String groupID) throws JSONException {
        // getString throws JSONException when id or email is missing, which aborts the whole
        // creation, while the remaining fields fall back to empty strings.
        String id = userObject.getString(UserAccountJSONI.ID);
        String email = userObject.getString(UserAccountJSONI.EMAIL);
        String userName = userObject.optString(UserAccountJSONI.USER_NAME);
        String displayName = userObject.optString(UserAccountJSONI.DISPLAY_NAME);
        String imageUrl = userObject.optString(UserAccountJSONI.PROFILE_IMAGE_URL);

        // Falls back to screen_name for the user name and to name for the display name when the
        // primary keys are empty.
        if (TextUtils.isEmpty(userName)) {
            userName = userObject.optString(UserAccountJSONI.SCREEN_NAME);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = userObject.optString(UserAccountJSONI.NAME);
        }

        // For the user-level account the page ID is the user ID itself.
        String accountKey = SocialAccount.generateKey(groupID, id, id, mKind);
        TumblrAccount socialAccount = new TumblrAccount(mAppContext, accountKey);

        socialAccount.setId(id);
        socialAccount.setPageID(id);
        socialAccount.setGroupID(groupID);
        socialAccount.setDisplay_name(displayName);
        socialAccount.setUser_name(userName);
        // The settings label prefers the user name, then the display name, and finally the raw id.
        if (!TextUtils.isEmpty(userName)) {
            socialAccount.setSettings_display_name(userName);
        } else if (!TextUtils.isEmpty(displayName)) {
            socialAccount.setSettings_display_name(displayName);
        } else {
            socialAccount.setSettings_display_name(id);
        }

        socialAccount.setEmail(email);
        socialAccount.setProfileImageURL(imageUrl.replaceFirst("^http://", "https://"));

        return socialAccount;
    }


    /**
     * Keeps a blog only if it is selected and is either a group account or the group is the
     * default one. A blog whose JSON fails to parse is logged and skipped without stopping the
     * loop.
     */
    public List<Blog> getSelectedBlogs(JSONObject userJSON, boolean isDefaultOrganization) {
        List<Blog> blogs = new ArrayList<>();

        JSONArray blogsArray = userJSON.optJSONArray(BLOGS);
        for (int i = 0; blogsArray != null && i < blogsArray.length(); i++) {
            try {
                Blog blog = Blog.createBlogFromJSON((JSONObject) blogsArray.get(i));
                if (blog.isSelected() && (blog.isGroupAccount() || isDefaultOrganization)) {
                    blogs.add(blog);
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
            }
        }

        return blogs;
    }

    @Override
    public TumblrAccount getSocialAccountObject(Context appContext, String accountKey) {
        return new TumblrAccount(appContext, accountKey);
    }

}
