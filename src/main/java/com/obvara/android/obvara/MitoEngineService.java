/*
 * A started, unbound service that polls network connectivity every ten seconds on a timer thread
 * and broadcasts only when the state changes. The timer starts in onCreate and is cancelled in
 * onDestroy.
 */
package com.obvara.android.obvara;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MitoEngineService extends Service {

    /**
     * Starts false, so the first poll broadcasts only if the network is up; if it is down at
     * start, nothing is sent until it changes.
     */
    private boolean mWasNetworkConnection;
    private final static int CHECK_CHANGE_CONNECTION_DELAY = 10000;
    private Timer mTimer;

    public MitoEngineService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TimerTask connectionCheckTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the main thread; mWasNetworkConnection is read and
                // written only here.
                boolean networkConnection = NetworkUtils.isNetworkConnection(getApplicationContext());
                if (mWasNetworkConnection != networkConnection) {
                    BroadcastSender.sendNoConnectionMessage(getApplicationContext(), networkConnection);
                    mWasNetworkConnection = networkConnection;
                }
            }
        };

        mTimer = new Timer();
        // First run at delay 0, then every 10000 ms; for example, a drop that happens 2 s after a
        // check is reported about 8 s later.
        mTimer.schedule(connectionCheckTask, 0, CHECK_CHANGE_CONNECTION_DELAY);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future runs and ends the timer thread; the null check covers
        // destruction before onCreate has finished.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
