/*
 * Keeps one process-wide cached device location and refreshes it on demand. getLastLocation
 * returns the cached fix, or falls back to the last known network and then GPS fix, and when the
 * fix is missing or older than MIN_TIME and no request is pending, asks for one single update from
 * the network provider, or from GPS if network is disabled. BestLocationListener receives that
 * update, decides whether it replaces the cached fix, and clears the pending flag. Without
 * location permission, the given Activity is asked for it with REQUEST_PERMISSION and null is
 * returned. getLastLocation and the listener both synchronize on the instance, so the fix and the
 * flags change under one lock.
 */
package com.obvara.android.obvara.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.obvara.android.obvara.MitoEngine;

import java.util.List;

public class LocationManager {
    private final Context context;
    private static volatile LocationManager instance;
    private final android.location.LocationManager locationManager;

    /**
     * Shared by getLastLocation and the listener; null until a fix is found.
     */
    private Location lastLocation;
    /**
     * isLocationExpired treats a fix with a timestamp more than this many milliseconds in the past
     * as expired.
     */
    public static final int MIN_TIME = 300000;      // 5 minutes
    /**
     * Slack in meters used by isBetterLocation: with a current accuracy of 50, a new fix with
     * accuracy 120 still counts as better because 120 < 150.
     */
    private static final float ACCURACY_TOLERANCE = 100.0f;
    /**
     * Request code passed to requestPermissions; the Activity's permission result callback
     * receives it.
     */
    public static final int REQUEST_PERMISSION = 8;
    /**
     * True only while a request runs on a thread this class prepared with its own looper, so the
     * listener knows to quit that looper.
     */
    private boolean looperCreated;
    /**
     * Stops a second update request while one is outstanding; set when an update or a permission
     * prompt is issued and cleared only in onLocationChanged.
     */
    private boolean waitingLocation = false;

    /**
     * Seeds the cache with a null Activity, so no permission prompt or update request can start
     * while the singleton is built.
     */
    private LocationManager(final Context context) {
        this.context = context;
        locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLastLocation(null);
    }

    /**
     * Double-checked creation on a volatile field; the application context is stored so the
     * singleton never keeps an Activity alive.
     */
    public static LocationManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (MitoEngine.class) {
                if (instance == null) {
                    instance = new LocationManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * If neither provider is enabled, nothing is requested and waitingLocation keeps its value.
     */
    private void requestUpdate(final Activity activity) {
        final List<String> providers = locationManager.getProviders(true);
        if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
            requestLocationWithProvider(android.location.LocationManager.NETWORK_PROVIDER, activity);
        } else if (providers.contains(android.location.LocationManager.GPS_PROVIDER)) {
            requestLocationWithProvider(android.location.LocationManager.GPS_PROVIDER, activity);
        }
    }

    private void requestLocationWithProvider(final String provider, final Activity activity) {
        final Looper looper = Looper.myLooper();
        // Without a looper on this thread, the request runs on a new thread with its own looper
        if (looper == null) {
            // Looper.prepare, requestSingleUpdate and Looper.loop must run in this order on the
            // new thread; loop blocks until the listener quits this looper after a fix arrives.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        looperCreated = true;
                        waitingLocation = true;
                        Looper.prepare();
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            waitingLocation = true;
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
                            return;
                        }
                        locationManager.requestSingleUpdate(provider, new BestLocationListener(), Looper.myLooper());
                        Looper.loop();
                    }
                }
            };
            new Thread(runnable).start();
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                waitingLocation = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
                return;
            }
            // A null looper makes the callback arrive on the calling thread's looper, so no thread
            // is created and looperCreated stays false.
            locationManager.requestSingleUpdate(provider, new BestLocationListener(), null);
            waitingLocation = true;
        }
    }

    /**
     * Returns the cached or last known fix, or null when permission is missing, or when the fix is
     * expired and no Activity was given, e.g. a six-minute-old cached fix with a null Activity
     * gives null.
     */
    public synchronized Location getLastLocation(final Activity activity) {
        // Once a fix is cached, the permission check and the network lookup are skipped.
        if (isNotLocated()) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                waitingLocation = true;
                if (activity == null) {
                    return null;
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
                return null;
            }
            lastLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        }
        // Reached with a null fix only after the permission check passed, so this lookup runs with
        // permission granted.
        if (lastLocation == null) {
            //noinspection ResourceType
            lastLocation = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }
        // An expired fix triggers at most one request at a time, and the stale fix is still
        // returned when an Activity is given.
        if (isLocationExpired() && !waitingLocation) {
            if (activity == null) {
                return null;
            }
            requestUpdate(activity);
        }

        return lastLocation;
    }

    /**
     * A null fix counts as expired, so a first call with an Activity always requests an update if
     * no last known fix exists.
     */
    private boolean isLocationExpired() {
        return lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > MIN_TIME;
    }

    private boolean isNotLocated() {
        return lastLocation == null;
    }

    private final class BestLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            synchronized (LocationManager.this) {
                waitingLocation = false;
                Log.d("OBVARA ANDROID ", "Status: Got location!");
                // A new fix replaces the cached one when there is none, when the cached one is
                // expired, or when it has a different position and is not worse by more than the
                // tolerance.
                if (isNotLocated() || isLocationExpired() || shouldReplaceCurrentLocation(location)) {
                    lastLocation = location;
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(this);
                    }
                    if (looperCreated) {
                        // The callback runs on the looper made in requestLocationWithProvider, so
                        // quitting it ends that thread's Looper.loop.
                        Looper.myLooper().quit();
                    }
                    looperCreated = false;
                }
            }
        }

        private boolean shouldReplaceCurrentLocation(final Location location) {
            return !areTheSameLocation(location, lastLocation) &&
                    isBetterLocation(location, lastLocation);
        }

        private boolean isBetterLocation(final Location location1, final Location location2) {
            return location1.getAccuracy() < location2.getAccuracy() + ACCURACY_TOLERANCE;
        }

        private boolean areTheSameLocation(final Location location1, final Location location2) {
            // Exact comparison of both coordinates, so any change in either value counts as a
            // different place.
            return location1.getLatitude() == location2.getLatitude() && location1.getLongitude() == location2.getLongitude();
        }

        @Override
        public void onProviderDisabled(final String provider) {

        }

        @Override
        public void onProviderEnabled(final String provider) {

        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        }
    }
}
