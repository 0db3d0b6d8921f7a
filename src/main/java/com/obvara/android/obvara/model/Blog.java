/*
 * Holds one blog account's id, name, image URL, selection flag, group-account flag and order, and
 * converts it to and from a JSONObject. Instances come only from createBlogFromJSON, because the
 * constructor is private; that method builds a blank Blog and fills it with fromJSON. toJSON
 * writes the same keys that fromJSON reads, so a Blog's output can be passed back to
 * createBlogFromJSON.
 */
package com.obvara.android.obvara.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.json.JSONSerializer;

import org.json.JSONObject;

public class Blog implements JSONSerializer {

    public static final String IS_GROUP_ACCOUNT = "isGroupAccount";
    /**
     * The URL is stored under the key "imageUrl", which both toJSON and fromJSON use.
     */
    public static final String URL = "imageUrl";
    public static final String SELECTED = "selected";
    public static final String ORDER = "order";

    private String blogName;
    private String blogURL;
    private String blogID;
    private boolean selected;
    private boolean isGroupAccount;
    private int order;

    public final String ID = "id";
    public final String NAME = "name";

    private Blog() {
    }

    /**
     * Returns null for a null argument; otherwise it returns a Blog whose missing keys take
     * fromJSON's defaults.
     */
    public static Blog createBlogFromJSON(JSONObject json) {
        Blog blog = null;

        if (json != null) {
            blog = new Blog();
            blog.fromJSON(json);
        }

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
    public boolean isGroupAccount() {
        return isGroupAccount;
    }
    public void setIsGroupAccount(boolean isGroupAccount) {
        this.isGroupAccount = isGroupAccount;
    }
    public int getOrder() {
        return order;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {
            // putOpt leaves out a key whose value is null. After fromJSON the strings are at least
            // empty, so every key is written.
            json.putOpt(ID, this.blogID);
            json.putOpt(NAME, this.blogName);
            json.putOpt(URL, this.blogURL);
            json.putOpt(SELECTED, this.selected);
            json.putOpt(IS_GROUP_ACCOUNT, this.isGroupAccount);
            json.putOpt(ORDER, this.order);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        // A missing key gives an empty string from optString, false from optBoolean and 0 from
        // optInt, so a partial object never throws here; for example {"id":"7"} yields name "",
        // URL "", unselected and order 0.
        String blogID = json.optString(ID);
        String blogName = json.optString(NAME);
        String blogURL = json.optString(URL);

        this.setBlogID(blogID);
        this.setBlogName(blogName);
        this.setBlogURL(blogURL);
        this.setSelected(json.optBoolean(SELECTED));
        this.setIsGroupAccount(json.optBoolean(IS_GROUP_ACCOUNT));
        this.setOrder(json.optInt(ORDER));

    }
}
