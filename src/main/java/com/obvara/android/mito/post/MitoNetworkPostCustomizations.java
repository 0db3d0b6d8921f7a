/*
 * Holds one network's optional overrides for a post, a custom message and a schedule time, and
 * turns them into the JSON fragment sent for that network. The text is compared against the
 * default text of the shared MitoPostObject, which is looked up with the Context given at
 * construction. The Context is not parcelled, so a copy restored from a Parcel has none.
 * Subclasses can change how the message is written by overriding prepareCustomMessage.
 */
package com.obvara.android.mito.post;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MitoNetworkPostCustomizations implements Parcelable {

    protected final String CUSTOM_MESSAGE = "message";

    private String networkKind;
    private String customPostText;
    private Date customScheduleDate;
    private Context context;

    public MitoNetworkPostCustomizations() {
    }

    public MitoNetworkPostCustomizations(Context aContext, String aNetworkKind) {
        this.context = aContext;
        this.networkKind = aNetworkKind;
    }

    /**
     * Reads what writeToParcel wrote: network kind, text, a 1 or 0 flag, and then the schedule
     * time in milliseconds only when the flag is 1. Fields that were null are written as "", so
     * they come back as empty strings, not null.
     */
    public MitoNetworkPostCustomizations(Parcel in) {
        networkKind = in.readString();
        customPostText = in.readString();
        customScheduleDate = null;
        if (in.readInt() == 1) {
            customScheduleDate = new Date(in.readLong());
        }
    }

    /**
     * Only the text is reset; a schedule date survives clear().
     */
    public void clear() {
        clearText();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(networkKind != null ? networkKind : "");
        parcel.writeString(customPostText != null ? customPostText : "");
        // The flag tells the reader whether a long follows, since a Parcel carries no marker for
        // an absent Date.
        parcel.writeInt(customScheduleDate != null ? 1 : 0);
        if (customScheduleDate != null) {
            parcel.writeLong(customScheduleDate.getTime());
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            MitoPostObject postObject = MitoPostObject.getInstance(context);
            String defaultPostText= postObject.getDefaultText();
            if(customPostText != null) {
            	// Trimming updates the stored text, not just the value used here.
            	customPostText = customPostText.trim();
	            // An empty message, or one equal to the default text, adds no message key.
	            if (customPostText.length() > 0 && !customPostText.equals(defaultPostText)) {
	                prepareCustomMessage(json);
	            }
            }
            if (customScheduleDate != null) {
                // Seconds are always written as 00 and the zone is GMT, so Z prints +0000 and the
                // time is cut to the minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00 Z", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String scheduleDatePost = sdf.format(customScheduleDate);
                json.put("schedule_date", scheduleDatePost);
            }
        } catch (Exception ex) {
            // Failures are logged, and the JSON built so far is returned.
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
        }

        return json;
    }

    /**
     * Hook for subclasses; here putOpt adds the trimmed text under "message".
     */
    protected void prepareCustomMessage(JSONObject json) throws JSONException {
        json.putOpt(CUSTOM_MESSAGE, customPostText);
    }

    public void clearText() {
        // Set to empty rather than null, so toJSON still trims it and then skips the message.
        customPostText = "";
    }

    public void preprocess() {
    }

    public void setCustomPostText(String aCustomPostText) {
        this.customPostText = aCustomPostText;
    }

    public String getCustomPostText() {
        return customPostText;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Used by Android to restore instances through the Parcel constructor; these copies have a
     * null context.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public MitoNetworkPostCustomizations createFromParcel(Parcel in) {
            return new MitoNetworkPostCustomizations(in);
        }

        public MitoNetworkPostCustomizations[] newArray(int size) {
            return new MitoNetworkPostCustomizations[size];
        }
    };

    /**
     * Shared key names "page" and "company"; nothing in this class reads them.
     */
    public static interface Pages {
        public static final String PAGE = "page";
        public static final String COMPANY = "company";
    }
}
