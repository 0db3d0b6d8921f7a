// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (unserved).
package com.google.android.gms.maps;

/**
 * The map's controls settings.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
