// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (unserved).
package com.google.android.gms.maps;

/**
 * The map's controls settings.
 */
public final class UiSettings {

    boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
