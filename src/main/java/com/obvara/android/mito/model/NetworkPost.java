/*
 * Tracks one network's part in a post: a fixed name, kind and icon resource, plus a mutable
 * status, error message, call-to-action JSON and display order. Status starts as "loading", and
 * the setters move it to "success" or "fail". The is... checks compare it against the
 * NetworkStatus constants. It is Parcelable so it can travel in Intents and Bundles, which means
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.obvara.android.mito.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkPost implements Parcelable, NetworkStatus {
    public final String name;
    public final String kind;
    public final int iconImageId;

    /**
     * The status checks call equals on this field, so it must not be null.
     */
    public String status = LOADING_STATUS;
    public String error;
    public JSONObject callToAction;
    public int order;

    public int getIconImageId() {
        return iconImageId;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public boolean isLoading() {
        return status.equals(LOADING_STATUS);
    }

    public void setSuccessStatus() {
        this.status = NetworkStatus.SUCCESS_STATUS;
    }

    public void setLoadingStatus() {
        this.status = NetworkStatus.LOADING_STATUS;

    }

    public int getOrder() {
        return order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setError(final String errorMessage, final JSONObject callToAction) {
        this.error = errorMessage;
        this.callToAction = callToAction;
    }

    public void setFailStatus() {
        this.status = NetworkStatus.FAIL_STATUS;
    }

    public boolean isSuccessStatus() {
        return status.equals(NetworkStatus.SUCCESS_STATUS);
    }

    public boolean isFailStatus() {
        return status.equals(NetworkStatus.FAIL_STATUS);
    }

    public NetworkPost(int iconImageId, String name, String kind) {
        this.iconImageId = iconImageId;
        this.name = name;
        this.kind = kind;
        this.error = null;
        this.callToAction = null;
        // New posts start with order 1.
        this.order = 1;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<NetworkPost> CREATOR = new Parcelable.Creator<NetworkPost>() {
        public NetworkPost createFromParcel(final Parcel in) {
            return new NetworkPost(in);
        }

        public NetworkPost[] newArray(final int size) {
            return new NetworkPost[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(name);
        parcel.writeString(kind);
        parcel.writeInt(iconImageId);
        parcel.writeString(status);

        // Each nullable field is written as a 0/1 presence flag, followed by its value only when
        // present. For example, a null error and callToAction {"a":1} write 0, then 1 and the text
        // {"a":1}.
        parcel.writeInt(error == null ? 0 : 1);
        if (error != null) {
            parcel.writeString(error);
        }

        parcel.writeInt(callToAction == null ? 0 : 1);
        if (callToAction != null) {
            // JSONObject is not Parcelable, so it travels as its text form and is parsed again on
            // read.
            parcel.writeString(callToAction.toString());
        }

        parcel.writeInt(order);
    }

    public NetworkPost(final Parcel in) {
        name = in.readString();
        kind = in.readString();
        iconImageId = in.readInt();
        status = in.readString();

        final int hasError = in.readInt();
        if (hasError != 0) {
            error = in.readString();
        }

        final int hasCallToAction = in.readInt();
        if (hasCallToAction != 0) {
            try {
                callToAction = new JSONObject(in.readString());
            } catch (JSONException e) {
                // If the text fails to parse, callToAction stays null and reading goes on to
                // order, which keeps the parcel position in step.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        order = in.readInt();
    }

    public String getError() {
        return error;
    }

    public JSONObject getCallToAction() {
        return callToAction;
    }

}
