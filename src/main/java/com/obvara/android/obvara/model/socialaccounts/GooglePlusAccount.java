/*
 * Models a Google+ account with three settings: the circles with their selection state, location
 * sharing, and a Facebook check-in flag. init rebuilds the circles from their stored JSON and
 * loads the two flags, falling back to the class defaults. Both setCircles overloads keep at least
 * one circle selected when the list is non-empty and persist the circles, but only the List
 * overload also pushes them into the post customizations. overridePreferences maps incoming circle
 * ids onto the known circles, and getAccountPreferences reports only the selected circle ids plus
 * the two stored flags.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;

import com.obvara.android.obvara.helpers.PreferencesTypes;
import com.obvara.android.obvara.model.Circle;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPostCustomizations;
import com.obvara.android.obvara.plugins.impl.googleplus.ui.GooglePlusPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.settings.ChangePageActivity;
import com.obvara.android.obvara.settings.googleplus.GooglePlusChangePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusAccount extends PagesAccount {

    /**
     * Shared by both setCircles overloads: the JSON overload clears and refills this list, while
     * the List overload replaces the reference with the caller's list.
     */
    private List<Circle> circles = new ArrayList<>();

    public static final boolean SHARE_YOUR_LOCATION_DEFAULT = false;
    public static final boolean FACEBOOK_CHECK_IN_DEFAULT = false;

    private boolean mShareYourLocation;
    private boolean mFacebookCheckin;

    public GooglePlusAccount(Context context, String googlePlusId) {
        super(context, googlePlusId);
    }

    @Override
    public void init() {
        super.init();
        setCircles(getJsonArrayForKey(AccountPreferences.CIRCLES));
        mShareYourLocation = getValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, SHARE_YOUR_LOCATION_DEFAULT);
        mFacebookCheckin = getValueForKey(AccountPreferences.FACEBOOK_CHECK_IN, FACEBOOK_CHECK_IN_DEFAULT);
    }

    public boolean isShareYourLocation() {
        return mShareYourLocation;
    }

    /**
     * Persists the value first and then updates the post customizations; setFacebookCheckin only
     * persists.
     */
    public void setShareYourLocation(boolean shareYourLocation) {
        mShareYourLocation = shareYourLocation;
        setValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, mShareYourLocation);
        getCustomPostCustomization().updateShareYourLocation(shareYourLocation);
    }

    public boolean isFacebookCheckin() {
        return mFacebookCheckin;
    }

    public void setFacebookCheckin(boolean checkin) {
        mFacebookCheckin = checkin;
        setValueForKey(AccountPreferences.FACEBOOK_CHECK_IN, checkin);
    }

    /**
     * circlesJson must not be null, because its length is read directly. Each entry is read with
     * optJSONObject, which yields null for an entry that is not a JSON object.
     */
    public void setCircles(JSONArray circlesJson) {
        circles.clear();
        Circle circle;
        for (int i = 0; i < circlesJson.length(); i++) {
            circle = Circle.createCircleFromJSON(circlesJson.optJSONObject(i));
            circles.add(circle);
        }

        // no selected circles, select the first one
        if (circles.size() > 0 && getSelectedCircles().size() == 0) {
            circles.get(0).setSelected(true);
        }

        setValueForKey(AccountPreferences.CIRCLES, circlesJson);
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Circle> getSelectedCircles() {
        return getSelectedCirclesFromList(getCircles());
    }

    /**
     * Returns a new list of the selected circles in their list order; an empty input gives an
     * empty list.
     */
    private List<Circle> getSelectedCirclesFromList(List<Circle> listToSearch) {
        List<Circle> selectedCircles = new ArrayList<>();
        for (Circle circle : listToSearch) {
            if (circle.isSelected()) {
                selectedCircles.add(circle);
            }
        }
        return selectedCircles;
    }

    /**
     * A null list is ignored and nothing is stored. The list is kept by reference, not copied, so
     * later changes made by the caller show up here. Each circle is written with toJSON, so the
     * stored JSON carries any selection made just above.
     */
    public void setCircles(List<Circle> circles) {
        if (circles == null) return;

        // no selected circles, select the first one
        if (circles.size() > 0 && getSelectedCirclesFromList(circles).size() == 0) {
            circles.get(0).setSelected(true);
        }

        this.circles = circles;

        JSONArray array = new JSONArray();
        for (Circle circle : this.circles) {
            array.put(circle.toJSON());
        }

        getCustomPostCustomization().updateCircles(this.circles);
        setValueForKey(AccountPreferences.CIRCLES, array);
    }

    @Override
    public GooglePlusPostCustomizations getCustomPostCustomization() {
        if (mitoNetworkPostCustomizations == null) {
            mitoNetworkPostCustomizations = new GooglePlusPostCustomizations(mContext, this);
        }
        return (GooglePlusPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return GooglePlusPostFragment.class;
    }

    /**
     * Applies settings in this order: location, check-in, then circles. For circles, every known
     * circle is first deselected, then each id in the array that matches a known circle is
     * selected, and unknown ids are skipped. For example, circles A, B, C with ["B", "X"] leave
     * only B selected, while an empty array leaves none selected, so setCircles then selects A.
     */
    @Override
    public void overridePreferences(Map<String, Object> attributes) {
        if (attributes.containsKey(AccountPreferences.SHARE_YOUR_LOCATION)) {
            setShareYourLocation((boolean) attributes.get(AccountPreferences.SHARE_YOUR_LOCATION));
        }
        if (attributes.containsKey(AccountPreferences.FACEBOOK_CHECK_IN)) {
            setFacebookCheckin((boolean) attributes.get(AccountPreferences.FACEBOOK_CHECK_IN));
        }
        if (attributes.containsKey(AccountPreferences.CIRCLES)) {
            JSONArray selectedCircles = (JSONArray) attributes.get(AccountPreferences.CIRCLES);
            Map<String, Circle> allCircleMap = new HashMap<>();
            List<Circle> allCircles = getCircles();
            for (Circle circle : allCircles) {
                circle.setSelected(false);
                // If two circles share an id, the map keeps the later one, so only that one can be
                // selected again.
                allCircleMap.put(circle.getCircleId(), circle);
            }
            String id;
            for (int i = 0; i < selectedCircles.length(); i++) {
                id = selectedCircles.optString(i);
                if (allCircleMap.containsKey(id))
                    allCircleMap.get(id).setSelected(true);
            }
            setCircles(allCircles);
        }
    }

    @Override
    public Class<? extends ChangePageActivity> getChangePageActivityClass() {
        return GooglePlusChangePageActivity.class;
    }

    /**
     * The circles value is the JSON array type key followed by the array's text, for example that
     * key then ["a","b"] when circles a and b are selected. The two flags come from stored values,
     * not from the fields.
     */
    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        JSONObject payload = new JSONObject();

        JSONArray selectedCircles = new JSONArray();
        for (Circle selectedCircle : this.getSelectedCircles()) {
            selectedCircles.put(selectedCircle.getCircleId());
        }
        payload.put(AccountPreferences.CIRCLES, PreferencesTypes.getKey(PreferencesTypes.JSONARRAY_TYPE) + selectedCircles);

        boolean shareYourLocation = getValueForKey(AccountPreferences.SHARE_YOUR_LOCATION, SHARE_YOUR_LOCATION_DEFAULT);
        payload.put(AccountPreferences.SHARE_YOUR_LOCATION, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + shareYourLocation);

        boolean facebookCheckin = getValueForKey(AccountPreferences.FACEBOOK_CHECK_IN, FACEBOOK_CHECK_IN_DEFAULT);
        payload.put(AccountPreferences.FACEBOOK_CHECK_IN, PreferencesTypes.getKey(PreferencesTypes.BOOLEAN_TYPE) + facebookCheckin);

        return payload;
    }

    @Override
    public String getKind() {
        return "googleplus";
    }

    public interface AccountPreferences {
        String CIRCLES = "circles";
        String FACEBOOK_CHECK_IN = "facebook_checkin";
        String SHARE_YOUR_LOCATION = "share_your_location";
    }
}
