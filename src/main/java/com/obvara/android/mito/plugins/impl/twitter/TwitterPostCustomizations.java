/*
 * Extends the shared post customizations with Twitter location sharing. shareLocation has three
 * states: null follows the plugin's stored "shareYourLocation" setting, while true or false is an
 * explicit choice for this post. preprocess fixes a null value from the setting, and toJSON adds
 * latitude and longitude only when the value is true and a last location exists.
 */
package com.obvara.android.mito.plugins.impl.twitter;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.helpers.MitoLocationManager;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPostCustomizations extends MitoNetworkPostCustomizations {

    private final String LOCATION = "location";
	private final String LAT = "lat";
	private final String LON = "lon";
	
	private final MitoLocationManager locationManager;
	
	private String pageID;
    private Boolean pageHasChanged;
    private Boolean shareLocation;

	public TwitterPostCustomizations(Context aContext) {
		super(aContext, TwitterPlugin.KIND );
		locationManager = MitoLocationManager.getInstance(aContext);
	}
	
	public void clear() {
		super.clear();
		this.pageHasChanged = null;
		this.shareLocation = null;
	}
	
	/**
	 * An explicit choice wins; otherwise it reads the plugin setting on each call without caching
	 * it.
	 */
	public boolean isShareLocation() {
		return this.shareLocation != null ? 
				this.shareLocation.booleanValue() : 
				((TwitterPlugin)MitoEngine.getInstance(getContext()).getPluginByKind("twitter")).valueForKey("shareYourLocation", false);
	}
	
	public void setShareLocation(boolean pSetShareLocation) {
		this.shareLocation = pSetShareLocation;
	}

    public boolean isPageHasChanged() {
    	// null, meaning never set or reset by clear, counts as false.
    	return Boolean.TRUE.equals(this.pageHasChanged);
    }

    public void setPageHasChanged(boolean pPageHasChanged) {
        this.pageHasChanged = pPageHasChanged;
    }
	
	@Override
	public JSONObject toJSON(){
		JSONObject jsonObject = super.toJSON();
		
		try {

			// This reads the field, not isShareLocation, so preprocess must run first for the
			// stored setting to apply. Without a last known location, no "location" key is added.
			if(Boolean.TRUE.equals(this.shareLocation)) {
				final JSONObject location = new JSONObject();
				final Location lastLocation = this.locationManager.getLastLocation();
				if( lastLocation != null ) { 
					location.putOpt(LAT, lastLocation.getLatitude());
					location.putOpt(LON, lastLocation.getLongitude());
					jsonObject.putOpt(LOCATION, location);
				}
			}
		} catch (JSONException e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		
		return jsonObject;
	} 

	@Override
	public void preprocess() {
		super.preprocess();
		// Keeps an explicit choice; after clear resets it to null, the next call reads the setting
		// again.
		if (this.shareLocation == null) {
			this.shareLocation = ((TwitterPlugin)MitoEngine.getInstance(getContext()).getPluginByKind("twitter")).valueForKey("shareYourLocation", false);
		}
	}

}
