/*
 * Carries Dropbox's per-post upload flags. preprocess fills every flag that is still null: HTML
 * becomes false, and text, photo and video come from DropboxPlugin's stored settings or its
 * defaults. toJSON then adds them to the base JSON as 0 or 1.
 */
package com.obvara.android.mito.plugins.impl.dropbox;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxPostCustomizations extends MitoNetworkPostCustomizations {
	private final String UPLOAD_HTML = DropboxPlugin.kDROPBOX_UPLOAD_HTML;
	/**
	 * The text flag goes out under "uploadNote", while its default comes from the plugin's
	 * "uploadText" setting.
	 */
	private final String UPLOAD_NOTE = "uploadNote";
	private final String UPLOAD_PHOTO = DropboxPlugin.kDROPBOX_UPLOAD_PHOTO;
	private final String UPLOAD_VIDEO = DropboxPlugin.kDROPBOX_UPLOAD_VIDEO;

	public DropboxPostCustomizations(Context aContext) {
		super(aContext, "dropbox");
	}

	/**
	 * A null flag means no value has been chosen for this post, so preprocess will fill it.
	 */
	private Boolean uploadHTML;
	private Boolean uploadNote;
	private Boolean uploadPhoto;
	private Boolean uploadVideo;

	/**
	 * preprocess must run first, because unboxing a null flag throws NullPointerException, which
	 * the JSONException catch does not handle.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObject = super.toJSON();
		try {
			jsonObject.putOpt(UPLOAD_HTML, this.uploadHTML ? 1 : 0);
			jsonObject.putOpt(UPLOAD_NOTE, this.uploadNote ? 1 : 0);
			jsonObject.putOpt(UPLOAD_PHOTO, this.uploadPhoto ? 1 : 0);
			jsonObject.putOpt(UPLOAD_VIDEO, this.uploadVideo ? 1 : 0);
		} catch (JSONException ex) {
			Log.e("OBVARA ANDROID ", "Caught Exception", ex);
			Crashlytics.logException(ex);
		}
		return jsonObject;
	}

	@Override
	public void preprocess() {
		super.preprocess();
		MitoPlugin dropbox = MitoEngine.getInstance(this.getContext()).getPluginByKind(DropboxPlugin.KIND);
		if (this.uploadHTML == null)
			this.uploadHTML = Boolean.FALSE;

		if (this.uploadNote == null)
			this.uploadNote = (Boolean)dropbox.valueForKey(DropboxPlugin.kDROPBOX_UPLOAD_TEXT, DropboxPlugin.kDROPBOX_UPLOAD_TEXT_DEFAULT);

		if (this.uploadPhoto == null)
			this.uploadPhoto = (Boolean)dropbox.valueForKey(DropboxPlugin.kDROPBOX_UPLOAD_PHOTO, DropboxPlugin.kDROPBOX_UPLOAD_PHOTO_DEFAULT);

		if (this.uploadVideo == null)
			this.uploadVideo = (Boolean)dropbox.valueForKey(DropboxPlugin.kDROPBOX_UPLOAD_VIDEO, DropboxPlugin.kDROPBOX_UPLOAD_VIDEO_DEFAULT);

	}
}
