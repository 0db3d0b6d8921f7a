/*
 * Holds one post's Google+ options for one account and adds them to the post JSON: selected
 * circles, an optional place check-in, the shared location, and mention substitutions in the
 * message. clear() loads circles and the share-location flag from the account. Once the change
 * flags are set, later updates from the account no longer overwrite those choices. clone() copies
 * the circles, the check-in and the mentions map, so the copy can be edited apart from the
 * original; circles that fail to clone are left out of the copy.
 */
package com.obvara.android.obvara.plugins.impl.googleplus;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.LocationManager;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.model.socialaccounts.GooglePlusAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;
import com.obvara.android.obvara.post.PostObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPostCustomizations extends MitoNetworkPostCustomizations {

    /**
     * JSON keys used by getPostJson: LOCATION holds an object with LAT and LON, and PLACE_CHECKIN
     * holds an object with the PLACE_NAME and PLACE_ADDRESS keys.
     */
    private final String LOCATION = "location";
    private final String LAT = "lat";
    private final String LON = "lon";
    private final String PLACE_NAME = "name";
    private final String PLACE_ADDRESS = "address";
    private final String PLACE_CHECKIN = "checkin";
    public static final String CIRCLES = "circles";
    private FacebookPlace facebookCheckin;
    /**
     * Set by setShareLocation; while true, updateShareYourLocation leaves shareLocation unchanged.
     * clear() resets it.
     */
    private boolean locationChanged;
    private boolean shareLocation;
    private List<Circle> circles = new ArrayList<>();
    /**
     * Maps a mention name to the text that stands for it in the post body. prepareCustomMessage
     * swaps that text for "+" followed by the name.
     */
    private Map<String, String> mentions = new HashMap<>();
    private final LocationManager locationManager;
    /**
     * While true, updateCircles skips copying the account's circles, so the current selection
     * survives account refreshes. clear() resets it.
     */
    private boolean circlesHasChanged;

    public GooglePlusPostCustomizations(Context context, SocialAccount mSocialAccount) {
        super(context, mSocialAccount);
        locationManager = LocationManager.getInstance(context);
        // Runs at construction so a new object starts with the account's circles and location
        // setting; mSocialAccount must already be a GooglePlusAccount here.
        clear();
    }

    @Override
    public void clear() {
        super.clear();
        // The change flags are reset before the two updates below; otherwise those updates would
        // be skipped and the old choices kept.
        facebookCheckin = null;
        locationChanged = false;
        circlesHasChanged = false;
        updateCircles(getSocialAccount().getCircles());
        updateShareYourLocation(getSocialAccount().isShareYourLocation());
    }

    public void updateCircles(List<Circle> circles) {
        if (!circlesHasChanged) {
            cloneCircles(circles);
        }
    }

    /**
     * Fills the list with clones, so selecting circles here leaves the account's own Circle
     * objects untouched. A circle whose clone throws is logged and left out, so the list can be
     * shorter than the input. Unlike updateCircles, it ignores circlesHasChanged.
     */
    public void cloneCircles(List<Circle> circles) {
        this.circles.clear();
        for (Circle c: circles) {
            try {
                this.circles.add(c.clone());
            } catch (CloneNotSupportedException e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    public void setFacebookCheckin(FacebookPlace facebookCheckin) {
        this.facebookCheckin = facebookCheckin;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void addMention(String name, String url) {
        // The first text given for a name is kept; later calls with the same name are ignored.
        if (!mentions.containsKey(name)) {
            mentions.put(name, url);
        }
    }

    public void updateShareYourLocation(boolean shareLocation) {
        if (!locationChanged) {
            this.shareLocation = shareLocation;
        }
    }

    /**
     * Marks the choice as changed, so updateShareYourLocation cannot override it until clear()
     * runs.
     */
    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
        locationChanged = true;
    }

    @Override
    public GooglePlusAccount getSocialAccount() {
        return (GooglePlusAccount)mSocialAccount;
    }

    @Override
    public MitoNetworkPostCustomizations clone() throws CloneNotSupportedException {
        // The circles, check-in and mentions are rebuilt below so the copy does not share them
        // with this object.
        GooglePlusPostCustomizations clone = (GooglePlusPostCustomizations)super.clone();
        List<Circle> circles = new ArrayList<>();
        // Unlike cloneCircles, a circle whose clone fails is dropped here without logging.
        for (Circle circle : this.circles) {
            try {
                circles.add(circle.clone());
            } catch (CloneNotSupportedException e) {
                // Nothing to do
            }
        }
        clone.circles = circles;
        if (facebookCheckin != null) {
            clone.facebookCheckin = facebookCheckin.clone();
        }

        Map<String, String> mentionsMap = new HashMap<>();
        for (String key: mentions.keySet()) {
            mentionsMap.put(key, mentions.get(key));
        }
        clone.mentions = mentionsMap;

        return clone;
    }

    @Override
    public JSONObject getPostJson() {
        JSONObject json = super.getPostJson();
        try {
            // The key is written only when at least one real circle id remains; for example,
            // choosing Public gives an empty array and no circles key.
            if (getCirclesStringParam().length() != 0) {
                json.putOpt(CIRCLES, getCirclesStringParam());
            }
            // A check-in is sent only when a place has been set and the account has check-ins
            // enabled.
            boolean hasPlaceCheckins = getSocialAccount().isFacebookCheckin();
            if (facebookCheckin != null && hasPlaceCheckins) {
                JSONObject jsonGPlusCheckin = new JSONObject();
                jsonGPlusCheckin.putOpt(PLACE_NAME, facebookCheckin.getName());
                jsonGPlusCheckin.putOpt(PLACE_ADDRESS, facebookCheckin.getAddress());
                json.putOpt(PLACE_CHECKIN, jsonGPlusCheckin);
            }

            if (shareLocation) {
                JSONObject jsonGPlusLoc = new JSONObject();
                Location lastLocation = locationManager.getLastLocation(null);
                double lat = 0;
                double lon = 0;
                // hasValue keeps the 0,0 defaults from being sent when no source gave coordinates;
                // with sharing on but no coordinates, no location key is written.
                boolean hasValue = false;
                if (lastLocation != null) {
                    lat = lastLocation.getLatitude();
                    lon = lastLocation.getLongitude();
                    hasValue = true;
                }

                // A check-in with both coordinates overrides the device fix. For example, a last
                // fix at (10, 20) and a check-in at (11, 21) sends lat 11 and lon 21.
                if (facebookCheckin != null && facebookCheckin.getLocationLatitude() != null && facebookCheckin.getLocationLongitude() != null) {
                    lat = facebookCheckin.getLocationLatitude();
                    lon = facebookCheckin.getLocationLongitude();
                    hasValue = true;
                }
                if (hasValue) {
                    jsonGPlusLoc.putOpt(LAT, lat);
                    jsonGPlusLoc.putOpt(LON, lon);

                    json.putOpt(LOCATION, jsonGPlusLoc);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops adding the remaining fields, but the JSON built so far is still
            // returned.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }


        return json;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    /**
     * Turns the selection into an array of circle ids. If Public (id 0) is selected, the selection
     * is emptied and nothing is sent. Otherwise, if All Circles (id 1) is selected, every circle
     * on the account is used. The checks call contains() with new Circle objects, so they depend
     * on how Circle defines equality.
     */
    private JSONArray getCirclesStringParam() {
        List<Circle> selectedCircles = getSelectedCircles();
        // Remove Public and All circles.
        Circle publicCircle = new Circle("0", getContext().getString(R.string.googleplus_public_privacy)); //Public
        Circle allCirclesCircle = new Circle("1", getContext().getString(R.string.googleplus_all_my_circles)); //All Circles
        if (selectedCircles.contains(publicCircle)) {
            selectedCircles.clear();
        } else if (selectedCircles.contains(allCirclesCircle)) {
            selectedCircles = getSocialAccount().getCircles();
        }
        JSONArray circlesArray = new JSONArray();
        for (Circle circle: selectedCircles) {
            // The pseudo circles 0 and 1 are filtered here too, because the All Circles branch
            // reads the account's full list.
            if (!circle.getCircleId().equals("0") && !circle.getCircleId().equals("1")) {
                circlesArray.put(circle.getCircleId());
            }
        }
        return circlesArray;
    }

    /**
     * Reverse lookup in mentions: returns a name whose text equals value, or null if there is
     * none. If several names share the same text, the one returned depends on HashMap iteration
     * order.
     */
    private String getKeyForValue(String value) {
        String key = null;
        for (Map.Entry<String, String> entry: mentions.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
                break;
            }
        }

        return key;
    }

    @Override
    protected void prepareCustomMessage(JSONObject json) throws JSONException {
        // Used only when this post has no custom text of its own.
        String defaultText = PostObject.getInstance(getContext()).getDefaultText();
        String customPostText = getCustomPostText();

        // Each mention value in the text is replaced by "+<key>".
        if (!TextUtils.isEmpty(customPostText)) {
            for (String value: mentions.values()) {
                // indexOf only checks that the text occurs; the substring is the value itself, and
                // String.replace then replaces every occurrence. For example, value "abc" with
                // name "k1" turns "hi abc, abc" into "hi +k1, +k1".
                int id = customPostText.indexOf(value);
                int valueLenth = value.length();
                if (id != -1) {
                    customPostText = customPostText.replace(customPostText.substring(id,valueLenth + id), "+" + getKeyForValue(value));
                }
            }
            json.put("message", customPostText);
        } else {
            json.putOpt("message", defaultText);
        }
    }

    /**
     * Builds a new list on each call, but the Circle objects in it are the ones held here, so
     * changing them changes this object's selection.
     */
    public List<Circle> getSelectedCircles() {
        List<Circle> selectedCircles = new ArrayList<>();
        for (Circle c: circles) {
            if (c.isSelected()) {
                selectedCircles.add(c);
            }
        }

        return selectedCircles;
    }

    public boolean isCirclesHasChanged() {
        return circlesHasChanged;
    }

    /**
     * Setting true makes updateCircles ignore account lists until clear() runs or false is set;
     * cloneCircles still replaces the list.
     */
    public void setCirclesHasChanged(boolean circlesHasChanged) {
        this.circlesHasChanged = circlesHasChanged;
    }
}
