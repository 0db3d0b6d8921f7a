// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (unserved).
package com.google.android.gms.maps;

/**
 * Receives the map from {@link SupportMapFragment#getMapAsync}.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
