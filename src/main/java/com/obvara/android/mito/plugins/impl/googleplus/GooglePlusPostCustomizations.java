/*
 * Collects per-post Google+ options and turns them into the JSON sent with a post: target circles,
 * a shared location, an optional Facebook place as a check-in, and mentions rewritten in the text.
 * preprocess fills unset options from the Google+ plugin's stored values, so it must run before
 * toJSON, which unboxes shareLocation. The circles sent are derived from the selection: public
 * means none, "all my circles" expands to every circle the plugin holds, and the pseudo-circle ids
 * are never sent. clear resets every option so the object can serve the next post.
 */
package com.obvara.android.mito.plugins.impl.googleplus;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.helpers.MitoLocationManager;
import com.obvara.android.mito.model.Circle;
import com.obvara.android.mito.plugins.impl.facebook.ui.places.FacebookPlace;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusPostCustomizations extends MitoNetworkPostCustomizations {

	final String CIRCLES = "circles";

	private final String LOCATION = "location";

	private final String LAT = "lat";

	private final String LON = "lon";

	private List<Circle> circles;

	/**
	 * Null means "not chosen for this post"; isShareLocation and preprocess then use the plugin's
	 * stored "shareYourLocation" value.
	 */
	private Boolean shareLocation;

	private FacebookPlace facebookCheckin;

	public void setFacebookCheckin(FacebookPlace facebookCheckin) {
		this.facebookCheckin = facebookCheckin;
	}

	public boolean isShareLocation() {
		return shareLocation != null ? shareLocation
		        : ((GooglePlusPlugin) MitoEngine.getInstance(getContext()).getPluginByKind(GooglePlusPlugin.KIND)).valueForKey(
		                "shareYourLocation",
		                false);
	}

	public boolean isUsingFacebookCheckin() {
		 GooglePlusPlugin googlePlusPlugin = (GooglePlusPlugin) MitoEngine
                .getInstance(getContext()).getPluginByKind(
                        GooglePlusPlugin.KIND);
		return googlePlusPlugin.isUsingFacebookCheckIn();
	}

	private final MitoLocationManager locationManager;

	private final String PLACE_NAME = "name";

	private final String PLACE_ADDRESS = "address";

	private final String PLACE_CHECKIN = "checkin";

	/**
	 * Maps a mention's name, which is written into the message as "+name", to the nick text that
	 * appears in the post text.
	 */
	private final Map<String, String> mentions;

	public void addMention(String name, String nick) {
		// The first nick given for a name is kept; later calls with the same name are ignored.
		if (!mentions.containsKey(name)) {
			mentions.put(name, nick);
		}
	}

	public GooglePlusPostCustomizations(Context aContext) {
		super(aContext, GooglePlusPlugin.KIND);
		circles = new ArrayList<Circle>();
		mentions = new HashMap<String, String>();
		locationManager = MitoLocationManager.getInstance(aContext);
	}

	public void setShareLocation(boolean shareLocation) {
		this.shareLocation = shareLocation;
	}

	@Override
	public void clear() {
		super.clear();
		if (circles != null) {
			circles.clear();
		}
		mentions.clear();
		// Resetting to null makes the next preprocess read the stored flag again.
		shareLocation = null;
		facebookCheckin = null;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = super.toJSON();
		try {
			JSONArray circlesArray = getCirclesStringParam();
			// An empty array, from a public selection or no selection, leaves the circles key out
			// entirely.
			if (circlesArray.length() != 0) {
				jsonObject.putOpt(CIRCLES, getCirclesStringParam());
			}

			// The place is sent only when the plugin setting allows Facebook check-ins. Its
			// coordinates are still used for the location below regardless of that setting.
			if (facebookCheckin != null && isUsingFacebookCheckin()) {
				JSONObject checkin = new JSONObject();
				checkin.putOpt(PLACE_NAME, facebookCheckin.getName());
				checkin.putOpt(PLACE_ADDRESS, facebookCheckin.getAddress());
				jsonObject.putOpt(PLACE_CHECKIN, checkin);
			}

			if (shareLocation) {
				JSONObject location = new JSONObject();
				Location lastLocation = locationManager.getLastLocation();
				double lat = 0;
				double lon = 0;
				boolean hasValidLocation = false;
				if (lastLocation != null) {
					hasValidLocation = true;
					lat = lastLocation.getLatitude();
					lon = lastLocation.getLongitude();
				}
				// Check-in coordinates take precedence over the device's last location. With
				// neither, no location key is written even when sharing is on.
				if (facebookCheckin != null
				        && facebookCheckin.getLocationLatitude() != null
				        && facebookCheckin.getLocationLongitude() != null) {
					hasValidLocation = true;
					lat = facebookCheckin.getLocationLatitude();
					lon = facebookCheckin.getLocationLongitude();
				}
				if (hasValidLocation) {
					location.putOpt(LAT, lat);
					location.putOpt(LON, lon);
					jsonObject.putOpt(LOCATION, location);
				}
			}
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return jsonObject;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public void setCircles(List<Circle> circles) {
		this.circles = circles;
	}

	/**
	 * Example with plugin circles {"0","1","a","b"}: selection {"1"} gives ["a","b"], selection
	 * {"0","a"} gives [] because public overrides everything, and selection {"a"} gives ["a"]. The
	 * expanded list includes every plugin circle, selected or not.
	 */
	private JSONArray getCirclesStringParam() {
		List<Circle> selectedCircles = getSelectedCircles();
		Circle allMyCircles = new Circle(GooglePlusPlugin.ALL_MY_CIRCLES_ID,
		        getContext().getString(R.string.googleplus_all_my_circles));
		Circle publicPrivacy = new Circle(GooglePlusPlugin.PUBLIC_CIRCLE_ID,
		        getContext().getString(R.string.googleplus_public_privacy));

		if (selectedCircles.contains(publicPrivacy)) {
			selectedCircles.clear();
		} else if (selectedCircles.contains(allMyCircles)) {
			selectedCircles = ((GooglePlusPlugin) MitoEngine.getInstance(
			        getContext()).getPluginByKind(GooglePlusPlugin.KIND))
			        .getCirclesList();
		}
		JSONArray circlesList = new JSONArray();

		for (Circle circle : selectedCircles) {
			if (!circle.getCircleId().equals(GooglePlusPlugin.PUBLIC_CIRCLE_ID)
			        && !circle.getCircleId().equals(
			                GooglePlusPlugin.ALL_MY_CIRCLES_ID)) {
				circlesList.put(circle.getCircleId());
			}
		}
		return circlesList;
	}

	public List<Circle> getSelectedCircles() {
		List<Circle> selectedCircles = new ArrayList<Circle>();
		for (Circle circle : this.circles) {
			if (circle.isSelected()) {
				selectedCircles.add(circle);
			}
		}
		return selectedCircles;
	}

	/**
	 * Returns the first name whose nick matches. With duplicate nicks, the map's iteration order
	 * decides which name is used.
	 */
	private String getKeyForValue(String value) {
		for (Map.Entry<String, String> entry : mentions.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	protected void prepareCustomMessage(JSONObject jsonObject)
	        throws org.json.JSONException {
		// For each nick found in the text, every occurrence becomes "+" followed by the name
		// mapped to it. Example: with mentions {"p1"→"Nick"}, "hi Nick, Nick" becomes "hi +p1,
		// +p1".
		String proccesedMessage = getCustomPostText();

		for (String mention : mentions.values()) {
			int foundPos = proccesedMessage.indexOf(mention);
			int mentionSize = mention.length();

			if (foundPos != -1) {
				String targetText = proccesedMessage.substring(foundPos,
				        foundPos + mentionSize);
				proccesedMessage = proccesedMessage.replace(targetText, "+"
				        + getKeyForValue(mention));
			}
		}
		jsonObject.put("message", proccesedMessage);
	}

	@Override
	public void preprocess() {
		super.preprocess();
		GooglePlusPlugin googlePlusPlugin = (GooglePlusPlugin) MitoEngine
		        .getInstance(getContext()).getPluginByKind(
		                GooglePlusPlugin.KIND);
		if (shareLocation == null) {
			shareLocation = googlePlusPlugin.valueForKey(
			        "shareYourLocation",
			        false);
		}
		// Fresh copies are made so that selecting circles for one post does not change the
		// plugin's shared list.
		if (circles == null || circles.size() == 0) {
			// Lets get the circles from the plugin and create new objects to
			// use for this post
			for (Circle circle : googlePlusPlugin.getCirclesList()) {
				Circle newCircle = new Circle(circle);
				circles.add(newCircle);
			}
		}
	}
}
