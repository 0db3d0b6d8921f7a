// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (unserved).
package com.google.android.gms.maps.model;

/**
 * A point given by latitude and longitude in degrees.
 */
public final class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
