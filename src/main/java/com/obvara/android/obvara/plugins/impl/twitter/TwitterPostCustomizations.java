/*
 * Twitter post options that add a location-sharing flag to the base customizations. The flag is
 * reset from the account's isShareYourLocation setting when the object is built and on each
 * clear(). updateShareLocation can change it only until setShareLocation records an explicit
 * choice. getPostJson adds a "location" object with lat and lon from the last known position when
 * the flag is on.
 */
package com.obvara.android.obvara.plugins.impl.twitter;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.model.socialaccounts.TwitterAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPostCustomizations extends MitoNetworkPostCustomizations {

    private final String LOCATION = "location";

    private final String LAT = "lat";

    private final String LON = "lon";

    /**
     * Shared LocationManager instance, obtained once in the constructor and read when the post
     * JSON is built.
     */
    private final LocationManager locationManager;

    private boolean shareLocation;

    /**
     * Set by setShareLocation and cleared by clear(); while true, updateShareLocation has no
     * effect.
     */
    private boolean locationChanged;

    public TwitterPostCustomizations(Context context, SocialAccount account) {
        super(context, account);
        locationManager = LocationManager.getInstance(context);
        // Called after locationManager is assigned; it reads the account that the super
        // constructor stored.
        clear();
    }

    @Override
    public void clear(){
        super.clear();
        locationChanged = false;
        // Restores the account's default, discarding any choice made for the previous post.
        shareLocation = getSocialAccount().isShareYourLocation();
    }

    @Override
    public TwitterAccount getSocialAccount(){
        return (TwitterAccount) mSocialAccount;
    }

    public void updateShareLocation(boolean value){
        // An explicit choice from setShareLocation wins over later automatic updates until the
        // next clear().
        if(!locationChanged)
            shareLocation = value;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
        locationChanged = true;
    }

    @Override
    public JSONObject getPostJson(){
        // Location fields are added to the JSON built by the base class.
        JSONObject attr = super.getPostJson();
        try {
            if(shareLocation){
                JSONObject location = new JSONObject();
                Location lastLocation = locationManager.getLastLocation(null);
                // With no known position the "location" key is left out and the post is built
                // without it; for example, lat 40.4 and lon -3.7 give
                // {"location":{"lat":40.4,"lon":-3.7}}.
                if (lastLocation != null) {
                    location.putOpt(LAT, lastLocation.getLatitude());
                    location.putOpt(LON, lastLocation.getLongitude());

                    attr.putOpt(LOCATION, location);
                }
            }
        } catch (JSONException e) {
            // A JSON error is logged and reported to Crashlytics, and the JSON is still returned,
            // possibly without location.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return attr;
    }

}
