// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (unserved).
package com.google.android.gms.maps;

/**
 * A camera move.
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
