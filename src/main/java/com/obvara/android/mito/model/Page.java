/*
 * Holds one page with an id, name, profile image URL and selected flag, plus a default Drawable
 * kept outside JSON. toJSON writes the first four under "pageId", "pageName", "profileImageURL"
 * and "selected", skipping null strings. fromJSON reads them back, and createPageFromJSON builds a
 * new page from JSON through the private constructor. The id and name can change only through
 * JSON, because their setters are private.
 */
package com.obvara.android.mito.model;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.json.MitoJSONSerializer;

import org.json.JSONObject;

public class Page implements MitoJSONSerializer {

	private String pageId;
	private String pageName;
	private boolean selected;
	private String profileImageURL;
	/**
	 * Neither toJSON nor fromJSON touches this field, so a page rebuilt from JSON has no default
	 * image until setDefaultImage is called.
	 */
	private Drawable defaultImage;

	private Page() {

	}

	public Page(String pageId, String pageName) {
		this.pageId = pageId;
		this.pageName = pageName;
		this.selected = false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject pageObj = new JSONObject();
		try {
			if (this.pageId != null) {
				pageObj.putOpt("pageId", this.pageId);
			}
			if (this.pageName != null) {
				pageObj.putOpt("pageName", this.pageName);
			}
			if (this.profileImageURL != null) {
				pageObj.putOpt("profileImageURL", this.profileImageURL);
			}
			pageObj.put("selected", this.selected);
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
		}

		return pageObj;
	}

	public static Page createPageFromJSON(JSONObject pageObj) {
		Page p = new Page();
		p.fromJSON(pageObj);
		return p;
	}

	@Override
	public void fromJSON(JSONObject json) {
		try {
			String pageId = json.optString("pageId", null);
			String pageName = json.optString("pageName", null);
			String pictureURI = json.optString("profileImageURL", null);
			// getBoolean throws when the value is not a boolean or a boolean string. The catch
			// below then logs it, and because every setter comes after this line, none of the
			// fields are updated.
			boolean selected = json.has("selected") ? json.getBoolean("selected") : false;
			if (pageId != null) {
				this.setPageId(pageId);
			}
			if (pageName != null) {
				this.setPageName(pageName);
			}

			if (pictureURI != null) {
				this.setProfileImageURL(pictureURI);
			}

			this.setSelected(selected);
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
		}

	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageName() {
		return pageName;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
	
	private void setPageId(String pageId){
		this.pageId = pageId;
	}
	
	private void setPageName(String pageName){
		this.pageName = pageName;
	}

	public void setDefaultImage(Drawable networkIcon) {
		this.defaultImage = networkIcon;
	}

	public Drawable getDefaultImage() {
		return this.defaultImage;
	}

}
