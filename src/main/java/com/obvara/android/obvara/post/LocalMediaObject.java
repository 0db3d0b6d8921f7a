/*
 * Represents media picked on the device that must be uploaded before a post can reference it.
 * setUploadedJson stores the server's upload response and takes its id, and from then on
 * wasUploaded is true. toJSON and fromJSON round-trip that upload data through an "extra" object
 * with media_id, media_type, media_ext and media_static keys. When no upload data exists, both
 * methods fall back to MediaObject. The parcel form carries only id, url, the three enums and
 * title, so a copy rebuilt from a parcel reports wasUploaded false.
 */
package com.obvara.android.obvara.post;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMediaObject extends MediaObject implements Cloneable {

    /**
     * ID is the key read from the upload response in setUploadedJson; the other keys name the
     * fields inside the "extra" object used by toJSON and fromJSON.
     */
    public static final String ID = "id";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_EXT = "media_ext";
    public static final String MEDIA_STATIC = "media_static";
    public static final String EXTRA = "extra";
    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        public LocalMediaObject createFromParcel(Parcel p) {
            return new LocalMediaObject(p);
        }

        public LocalMediaObject[] newArray(int size) {
            return new LocalMediaObject[size];
        }
    };
    /**
     * Upload response; non-null means the media was uploaded. It is not written to the parcel.
     */
    private JSONObject uploadedJson;

    public LocalMediaObject() {

    }

    @Override
    public MediaObject clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the upload JSON is re-parsed from its string to
        // give the clone its own object; if parsing fails, both instances keep the same reference.
        LocalMediaObject localMediaObject = (LocalMediaObject) super.clone();
        try {
            if (wasUploaded()) {
                localMediaObject.setUploadedJson(new JSONObject(getUploadedJson().toString()));
            }
        } catch (JSONException e) {

        }
        return localMediaObject;
    }

    /**
     * Enum names may be null here because writeToParcel writes null for null enums, and the order
     * matches writeToParcel exactly.
     */
    private LocalMediaObject(Parcel parcel) {
        /*
        * You have to read in the members in the same order that you wrote them
        */
        id = parcel.readString();
        url = parcel.readString();
        String typeName = parcel.readString();
        type = typeName == null ? null : MediaType.valueOf(typeName);
        String sourceName = parcel.readString();
        source = sourceName == null ? null : MediaSource.valueOf(sourceName);
        String resourceName = parcel.readString();
        resource = resourceName == null ? null : MediaResource.valueOf(resourceName);
        title = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(url);
        parcel.writeString(type == null ? null : type.name());
        parcel.writeString(source == null ? null : source.name());
        parcel.writeString(resource == null ? null : resource.name());
        parcel.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean wasUploaded() {
        return uploadedJson != null;
    }

    public JSONObject getUploadedJson() {
        return uploadedJson;
    }

    /**
     * json must be non-null; id becomes "" when the response has no "id" key, since optString
     * returns an empty string for missing keys.
     */
    public void setUploadedJson(JSONObject json) {
        id = json.optString(ID);
        uploadedJson = json;
    }

    @Override
    public boolean isLocalMedia() {
        return true;
    }

    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();
        // For uploaded media, only the extra object is produced, for example
        // {"extra":{"media_id":"7","media_type":"image","media_ext":"jpg","media_static":""}};
        // missing response keys become "".
        if (uploadedJson != null) {
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt(MEDIA_ID, id);
                extraJson.putOpt(MEDIA_TYPE, uploadedJson.optString("kind"));
                extraJson.putOpt(MEDIA_EXT, uploadedJson.optString("extension"));
                extraJson.putOpt(MEDIA_STATIC, uploadedJson.optString("static"));
                json.putOpt(EXTRA, extraJson);

            } catch (JSONException e) {
                Log.e("OBVARA ANDROID ", "Error building json");
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            json = super.toJSON();
        }

        return json;

    }

    @Override
    public JSONObject getPostJson() {
        //a local media should have been pre processed (uploaded)
        return toJSON();
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Reverses toJSON. Given {"extra":{"media_id":"7","media_type":"image"}}, uploadedJson
        // becomes {"id":"7","kind":"image","extension":"","static":""}, so wasUploaded turns true;
        // without "extra", parsing is left to MediaObject.
        JSONObject extraJson = json.optJSONObject(EXTRA);
        if (extraJson != null) {
            id = extraJson.optString(MEDIA_ID);
            String kind = extraJson.optString(MEDIA_TYPE);
            String ext = extraJson.optString(MEDIA_EXT);
            String staticValue = extraJson.optString(MEDIA_STATIC);

            JSONObject mediaJson = new JSONObject();
            try {
                mediaJson.putOpt(ID, id);
                mediaJson.putOpt("kind", kind);
                mediaJson.putOpt("extension", ext);
                mediaJson.putOpt("static", staticValue);
                uploadedJson = mediaJson;

            } catch (JSONException e) {
                Log.e("OBVARA ANDROID ", "Error building json");
                Crashlytics.getInstance().core.logException(e);
            }
        } else {
            super.fromJSON(json);
        }
    }
}
