/*
 * Builds the Dropbox part of an outgoing post. The constructor copies the account's upload flags
 * for text, photo and video into fields, and getPostJson adds those flags, plus an HTML flag, to
 * the JSON built by the parent class. A later change to the account is not reflected in an
 * instance that already exists.
 */
package com.obvara.android.obvara.plugins.impl.dropbox;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.socialaccounts.DropboxAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxPostCustomizations extends MitoNetworkPostCustomizations {
    private final String UPLOAD_HTML = "uploadHTML";
    private final String UPLOAD_NOTE = "uploadNote";
    private final String UPLOAD_PHOTO = "uploadPhoto";
    private final String UPLOAD_VIDEO = "uploadVideo";

    /**
     * Starts as false and nothing in this class assigns it, so the uploadHTML key is sent as
     * false.
     */
    private boolean uploadHTML = false;
    private boolean uploadNote;
    private boolean uploadPhoto;
    private boolean uploadVideo;

    public DropboxPostCustomizations(Context context, SocialAccount account) {
        super(context, account);

        // The flags are read once here. The note flag takes its value from the account's text
        // setting.
        uploadNote = getSocialAccount().isUploadText();
        uploadPhoto = getSocialAccount().isUploadPhoto();
        uploadVideo = getSocialAccount().isUploadVideo();
    }

    @Override
    public JSONObject getPostJson() {
        // The parent's JSON is extended in place, so keys added by the parent stay and these four
        // are added to them.
        JSONObject result = super.getPostJson();

        try {
            // putOpt skips only null values; these autoboxed booleans are never null, so all four
            // keys are always written.
            result.putOpt(UPLOAD_HTML, uploadHTML);
            result.putOpt(UPLOAD_NOTE, uploadNote);
            result.putOpt(UPLOAD_PHOTO, uploadPhoto);
            result.putOpt(UPLOAD_VIDEO, uploadVideo);
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return result;
    }

    @Override
    public DropboxAccount getSocialAccount() {
        // The cast fails if this object was built with an account that is not a DropboxAccount.
        return (DropboxAccount) mSocialAccount;
    }
}
