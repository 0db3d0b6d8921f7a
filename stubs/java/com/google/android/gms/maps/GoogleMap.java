// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (unserved): draws nothing.
package com.google.android.gms.maps;

/**
 * A map without tiles.
 */
public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
