/*
 * Pairs a NetworkPost with an error message and an optional call-to-action JSON object, and makes
 * the pair Parcelable. The post is written as a nested Parcelable and read back with NetworkPost's
 * class loader. The error is written as a plain string, possibly null, and the call-to-action is
 * written as a 0/1 presence flag followed by its JSON text. The Parcel constructor must read in
 * exactly the order writeToParcel writes.
 */
package com.obvara.android.mito.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkWithError implements Parcelable {

    private final NetworkPost networkPost;
    private final String error;
    private JSONObject callToAction;

    public NetworkWithError(final NetworkPost networkPost, final String error, final JSONObject callToAction) {
        this.networkPost = networkPost;
        this.error = error;
        this.callToAction = callToAction;
    }

    public String getError() {
        return error;
    }

    public JSONObject getCallToAction() {
        return callToAction;
    }

    public NetworkPost getNetworkPost() {
        return networkPost;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<NetworkWithError> CREATOR  = new Parcelable.Creator<NetworkWithError>() {
        public NetworkWithError createFromParcel(final Parcel in) {
            return new NetworkWithError(in);
        }

        public NetworkWithError[] newArray(final int size) {
            return new NetworkWithError[size];
        }
    };

    public NetworkWithError(final Parcel in) {
        // The class loader is needed so the parcel can find NetworkPost's CREATOR when it
        // unmarshals the nested object.
        networkPost = in.readParcelable(NetworkPost.class.getClassLoader());
        error = in.readString();

        final int hasCallToAction = in.readInt();
        if (hasCallToAction != 0) {
            try {
                callToAction = new JSONObject(in.readString());
            } catch (JSONException e) {
                // A parse failure leaves callToAction null and is only logged, so the object is
                // still created.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // The flags argument is passed on so that the nested post is written with the same flags.
        parcel.writeParcelable(networkPost, i);
        parcel.writeString(error);
        parcel.writeInt(callToAction == null ? 0 : 1);
        if (callToAction != null) {
            parcel.writeString(callToAction.toString());
        }
    }

}
