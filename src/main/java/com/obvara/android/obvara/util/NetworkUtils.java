/*
 * Tells whether the active network is connected and shows the short no-network toast; the two
 * methods are independent of each other.
 */
package com.obvara.android.obvara.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.obvara.android.obvara.R;

/**
 * Checks and reports whether the device is online.
 */
public class NetworkUtils {

    public static boolean isNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that exists but is
        // not yet connected.
        return info != null && info.isConnected();
    }

    public static void showToastNoNetworkConnection(Context context) {
        Toast.makeText(context, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
    }
}
