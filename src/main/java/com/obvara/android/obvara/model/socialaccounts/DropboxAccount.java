/*
 * Models a Dropbox account whose settings decide which kinds of post content it uploads: text,
 * local photos and local videos. init loads the three flags from the account's stored values,
 * falling back to the class defaults, and each setter updates its field and then persists the new
 * value. canHandlePostObject reads the stored values again to decide whether a post has any
 * enabled content. overridePreferences applies externally supplied flags through the setters, and
 * getAccountPreferences serialises the stored flags as typed strings.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.PreferencesTypes;
import com.obvara.android.obvara.plugins.impl.dropbox.DropboxPostCustomizations;
import com.obvara.android.obvara.plugins.impl.dropbox.ui.DropboxPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import java.util.Map;

import org.json.JSONObject;

public class DropboxAccount extends SocialAccount {

    /**
     * Used when nothing has been stored yet: text off, photo and video on.
     */
    public static final boolean UPLOAD_TEXT_DEFAULT = false;
    public static final boolean UPLOAD_PHOTO_DEFAULT = true;
    public static final boolean UPLOAD_VIDEO_DEFAULT = true;

    private boolean mUploadText;
    private boolean mUploadPhoto;
    private boolean mUploadVideo;

    public DropboxAccount(Context context, String accountId) {
        super(context, accountId);
    }

    /**
     * Must run before the is* getters are meaningful; until then all three fields hold Java's
     * default false.
     */
    @Override
    public void init() {
        super.init();

        mUploadText = getValueForKey(AccountPreferences.UPLOAD_TEXT, UPLOAD_TEXT_DEFAULT);
        mUploadPhoto = getValueForKey(AccountPreferences.UPLOAD_PHOTO, UPLOAD_PHOTO_DEFAULT);
        mUploadVideo = getValueForKey(AccountPreferences.UPLOAD_VIDEO, UPLOAD_VIDEO_DEFAULT);
    }

    public boolean isUploadText() {
        return mUploadText;
    }

    public void setUploadText(boolean uploadText) {
        mUploadText = uploadText;
        setValueForKey(AccountPreferences.UPLOAD_TEXT, mUploadText);
    }

    public boolean isUploadPhoto() {
        return mUploadPhoto;
    }

    public void setUploadPhoto(boolean uploadPhoto) {
        mUploadPhoto = uploadPhoto;
        setValueForKey(AccountPreferences.UPLOAD_PHOTO, mUploadPhoto);
    }

    public boolean isUploadVideo() {
        return mUploadVideo;
    }

    public void setUploadVideo(boolean uploadVideo) {
        mUploadVideo = uploadVideo;
        setValueForKey(AccountPreferences.UPLOAD_VIDEO, mUploadVideo);
    }

    /**
     * Accepts the post only if the base check passes and at least one enabled category is present.
     * For example, a text-only post with upload_text never stored uses false for text, then has no
     * local photo or video, so it is rejected. These checks read stored values, not the fields,
     * and their literal defaults match the constants above.
     */
    @Override
    public boolean canHandlePostObject(PostObject postObject) {
        if (!super.canHandlePostObject(postObject)) {
            return false;
        }
        if (getValueForKey(AccountPreferences.UPLOAD_TEXT, false) && postObject.hasText()) {
            return true;
        } else if (getValueForKey(AccountPreferences.UPLOAD_PHOTO, true) && postObject.hasMediaOfType(MediaObject.MediaType.LOCAL_PHOTO.name())) {
            return true;
        } else if (getValueForKey(AccountPreferences.UPLOAD_VIDEO, true) && postObject.hasMediaOfType(MediaObject.MediaType.LOCAL_VIDEO.name())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The customizations object is created on the first call and kept in the inherited field, so
     * later calls reuse it; the cast expects that field to hold the instance created here.
     */
    @Override
    public DropboxPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new DropboxPostCustomizations(mContext, this);
        }
        return (DropboxPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return DropboxPostFragment.class;
    }

    /**
     * Only keys present in the map are applied. Each value is unboxed from Object, so a
     * non-Boolean value throws ClassCastException and a null value throws NullPointerException.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {
        if (attributes.containsKey(AccountPreferences.UPLOAD_TEXT)) {
            setUploadText((boolean) attributes.get(AccountPreferences.UPLOAD_TEXT));
        }
        if (attributes.containsKey(AccountPreferences.UPLOAD_PHOTO)) {
            setUploadPhoto((boolean) attributes.get(AccountPreferences.UPLOAD_PHOTO));
        }
        if (attributes.containsKey(AccountPreferences.UPLOAD_VIDEO)) {
            setUploadVideo((boolean) attributes.get(AccountPreferences.UPLOAD_VIDEO));
        }
    }

    /**
     * Each value is the boolean type key from PreferencesTypes followed by the flag's text, for
     * example that key then "true" for upload_photo at its default. Any exception is logged and
     * the payload is returned as far as it was built.
     */
    @Override
    protected JSONObject getAccountPreferences() {
        JSONObject payload = new JSONObject();

        try {
            boolean uploadText = getValueForKey(AccountPreferences.UPLOAD_TEXT, UPLOAD_TEXT_DEFAULT);
            boolean uploadPhoto = getValueForKey(AccountPreferences.UPLOAD_PHOTO, UPLOAD_PHOTO_DEFAULT);
            boolean uploadVideo = getValueForKey(AccountPreferences.UPLOAD_VIDEO, UPLOAD_VIDEO_DEFAULT);

            payload.put(AccountPreferences.UPLOAD_TEXT, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + uploadText);
            payload.put(AccountPreferences.UPLOAD_PHOTO, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + uploadPhoto);
            payload.put(AccountPreferences.UPLOAD_VIDEO, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + uploadVideo);

        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }

        return payload;
    }

    @Override
    public String getKind() {
        return "dropbox";
    }

    public interface AccountPreferences {
        String UPLOAD_TEXT = "upload_text";
        String UPLOAD_PHOTO = "upload_photo";
        String UPLOAD_VIDEO = "upload_video";
    }
}
