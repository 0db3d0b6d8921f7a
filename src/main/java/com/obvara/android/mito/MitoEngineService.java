/*
 * Unbound background service that checks network connectivity every 10 seconds on a Timer thread
 * and broadcasts an on or off action only when the state differs from the last check.
 */
package com.obvara.android.mito;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvara.android.mito.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MitoEngineService extends Service {

    private static final int CHECK_CHANGE_CONNECTION_DELAY = 10000;
    /**
     * Starts false, so the first check broadcasts "on" if connected, and sends nothing if the
     * device starts offline.
     */
    private boolean mWasNetworkConnection;
    private Timer mTimer;

    public MitoEngineService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // periodically broadcasts changes of the network connection state
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                boolean isNetworkConnection = NetworkUtils.isNetworkConnection(getApplicationContext());
                if (mWasNetworkConnection != isNetworkConnection) {
                    mWasNetworkConnection = isNetworkConnection;

                    Intent intent = new Intent();
                    if(mWasNetworkConnection) {
                        intent.setAction("mito_internet_connection_status_on");
                    } else {
                        intent.setAction("mito_internet_connection_status_off");

                    }
                    MitoEngineService.this.sendBroadcast(intent);
                }
            }
        };
        mTimer = new Timer();
        // Zero delay runs the first check at once, then again every 10000 ms.
        mTimer.schedule(timerTask, 0, CHECK_CHANGE_CONNECTION_DELAY);

    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // Cancelling stops future runs; setting the field to null keeps a repeated onDestroy
            // from cancelling again.
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound and must be started instead.
        return null;
    }
}
