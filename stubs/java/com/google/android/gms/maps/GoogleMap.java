// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (unserved): keeps its state, draws nothing.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * A map without tiles: keeps the camera and the settings it is given.
 */
public final class GoogleMap {

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * Moves the camera at once; there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * @throws SecurityException when enabling without a location permission, as the real map does
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
