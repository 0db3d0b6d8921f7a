/*
 * Keeps the best recent device location and pushes accepted updates to registered observers. A
 * single lazily created instance registers a listener with the best enabled provider, and the
 * listener decides whether each fix replaces the stored one before notifying observers. Until a
 * fix arrives, getLastLocation falls back to the provider's last known location.
 */
package com.obvara.android.mito.helpers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoEngine;

import java.util.ArrayList;

public class MitoLocationManager {

	private static volatile MitoLocationManager instance;
	private final LocationManager locationManager;
	private Location lastLocation;
	private ArrayList<MitoLocationObserver> observers;

	/**
	 * Passed as the minimum time in milliseconds and the minimum distance in metres between
	 * requested updates.
	 */
	public static final int MIN_TIME = 60000;
	public static final int MIN_DISTANCE = 100;

	public interface MitoLocationObserver {
		void onLocationUpdated(Location newLocation);
	}

	public static MitoLocationManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (MitoEngine.class) {
				if (instance == null) {
					instance = new MitoLocationManager(context);
				}
			}
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private MitoLocationManager(final Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		final String bestProvider = locationManager.getBestProvider(criteria, true);
		// With no enabled provider no listener is registered, so observers are never called.
		if (bestProvider != null) {
			locationManager.requestLocationUpdates(bestProvider, MIN_TIME, MIN_DISTANCE, new BestLocationListener());
		}
		observers = new ArrayList<MitoLocationObserver>();
	}

	@SuppressWarnings("deprecation")
	public Location getLastLocation() {
		if (isNotLocated()) {
			final Criteria criteria = new Criteria();
			final String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				lastLocation = locationManager.getLastKnownLocation(provider);
			}
		}
		return lastLocation;
	}

	public void addObserver(final MitoLocationObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(final MitoLocationObserver observer) {
		if (observers != null && observers.contains(observer))
			observers.remove(observer);
	}

	private boolean isNotLocated() {
		return lastLocation == null;
	}

	private final class BestLocationListener implements LocationListener {

		private static final long LOCATION_EXPIRE_TIME_MS = 60000L;

		private static final float ACCURACY_TOLERANCE = 100F;

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			// Not implemented. Not necessary.
		}

		@Override
		public void onProviderEnabled(final String provider) {
			// Not implemented. Not necessary.
		}

		@Override
		public void onProviderDisabled(final String provider) {
			// Not implemented. Not necessary.
		}

		@Override
		public void onLocationChanged(final Location location) {
			// The checks run in order, so isNotLocated shields the other two from a null
			// lastLocation. A fix is accepted when none is stored, when the stored one is over 60
			// s old, or when it moved and its accuracy is within 100 m of the stored one.
			if (isNotLocated() || isLocationExpired() || shouldReplaceCurrentLocation(location)) {
				lastLocation = location;
				for (MitoLocationObserver observer : observers) {
					try {
						// Each observer is called in its own try, so one that throws does not stop
						// the rest.
						observer.onLocationUpdated(location);
					} catch (Exception e) {
						Log.e("OBVARA ANDROID ", "Caught Exception", e);
						Crashlytics.logException(e);
					}
				}
			}
		}

		private boolean shouldReplaceCurrentLocation(Location currentLocation) {
			return !areTheSameLocation(currentLocation, lastLocation) && isBetterLocation(currentLocation, lastLocation);
		}

		private boolean isBetterLocation(Location currentLocation, Location lastLocation) {
			// Smaller accuracy values are better. With a stored accuracy of 20 m, a new 110 m fix
			// passes (110 < 120) and a 130 m fix fails.
			return currentLocation.getAccuracy() < lastLocation.getAccuracy() + ACCURACY_TOLERANCE;
		}

		private boolean isLocationExpired() {
			return (System.currentTimeMillis() - lastLocation.getTime()) > LOCATION_EXPIRE_TIME_MS;
		}

		private boolean areTheSameLocation(Location currentLocation, Location lastLocation) {
			// Uses exact coordinate equality, so any difference at all counts as a move.
			return currentLocation.getLatitude() == lastLocation.getLatitude() && currentLocation.getLongitude() == lastLocation.getLongitude();
		}
	}
}
