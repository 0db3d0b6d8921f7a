/*
 * Schedules, cancels and checks a repeating background sync that starts the
 * GetNetworkInformationWS service every five minutes through AlarmManager. Start and stop build
 * matching intents so the stop call can find and cancel the alarm set by start.
 */
package com.obvara.android.mito.helpers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvara.android.mito.http.webservice.GetNetworkInformationWS;

/**
 * This class manages the jobs that make network request every X minutes.
 * 
 */
public class MitoJobsManager {

	public static final int SYNCHRONIZATION_REQUEST_CODE = 161;

	/**
	 * 1000 ms x 60 x 5 = 300000 ms, which is five minutes between alarms.
	 */
	public static final int INTERVAL = 1000 * 60 * 5;

	public static boolean isServiceRunning(final Context context, final Class<? extends Service> serviceClass) {
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares fully qualified class names against every running service the system reports.
		for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void startSynchronizationService(final Context context) {
		final Bundle params = GetNetworkInformationWS.buildRequest(context);
		final Intent intent = new Intent(context, GetNetworkInformationWS.class);
		final Uri uri = (Uri) params.getParcelable("com.obvara.android.arg.uri");

		intent.putExtra("com.obvara.android.arg.params", params);
		intent.setData(uri);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so repeated
		// starts keep a single alarm. The RTC alarm fires first right away and does not wake the
		// device.
		final PendingIntent pendingIntent = PendingIntent
			.getService(context, SYNCHRONIZATION_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), INTERVAL, pendingIntent);
	}
	
	public static void stopSynchronizationService(final Context context) {
		// Intent matching ignores extras, so the same component, data URI and request code are
		// enough to reach the alarm set by startSynchronizationService.
		Intent intent = new Intent(context, GetNetworkInformationWS.class);
		intent.setData((Uri) GetNetworkInformationWS.buildRequest(context).getParcelable("com.obvara.android.arg.uri"));

		PendingIntent pendingIntent = PendingIntent.getService(context,
				SYNCHRONIZATION_REQUEST_CODE, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

}
