/*
 * Carries a media item that points at a remote URL through an Android Parcel. The private
 * constructor reads the fields back in the same order writeToParcel writes them: id, type, url,
 * source, resource, extra as a JSON string or null, then title. isLocalMedia returns false, so
 * callers that check it skip the upload step used for local media.
 */
package com.obvara.android.obvara.post;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetMediaObject extends MediaObject implements Cloneable {

    /**
     * Android calls this creator to rebuild an instance from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<MediaObject> CREATOR = new Parcelable.Creator<MediaObject>() {
        public InternetMediaObject createFromParcel(Parcel p) {
            return new InternetMediaObject(p);
        }

        public InternetMediaObject[] newArray(int size) {
            return new InternetMediaObject[size];
        }
    };

    public InternetMediaObject() {
    }

    private InternetMediaObject(Parcel parcel) {
        /*
        * You have to read in the members in the same order that you wrote them
        */
        id = parcel.readString();
        // valueOf throws on a null or unknown name, and writeToParcel calls name() directly, so
        // type, source and resource must be non-null.
        type = MediaType.valueOf(parcel.readString());
        url = parcel.readString();
        source = MediaSource.valueOf(parcel.readString());
        resource = MediaResource.valueOf(parcel.readString());

        // A parse failure is only logged; extra keeps its default and title is still read, so the
        // parcel position stays aligned.
        try {
            String extraString = parcel.readString();
            if (extraString != null) {
                extra = new JSONObject(extraString);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        title = parcel.readString();
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(type.name());
        parcel.writeString(url);
        parcel.writeString(source.name());
        parcel.writeString(resource.name());
        // Null is written for a missing extra, which the reader checks before parsing.
        parcel.writeString(extra == null ? null : extra.toString());
        parcel.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isLocalMedia() {
        return false;
    }
}
