/*
 * Base activity that hides the support action bar, reports screen views and start/stop to Google
 * Analytics and Apptentive, and sends the user to ServiceNotAvailableActivity when a broadcast
 * says the service is down. The inner receiver is registered in onResume and unregistered in
 * onPause, so availability broadcasts are only acted on while the activity is in the foreground.
 * It also keeps observers keyed by class name and notifies them before the default back handling;
 * MitoFragment registers itself here, which is why it casts its host to Observable. Hardware menu
 * key presses are swallowed.
 */
package com.obvara.android.mito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.ui.serviceavailable.ServiceNotAvailableActivity;
import com.obvara.android.mito.widgets.Observable;
import com.obvara.android.mito.widgets.Observer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class MitoActionBarActivity extends ActionBarActivity implements Observable {

    /** used to broom showing a activity indicator which will run in the background until there is no more
     * stacked requests*/
    protected MitoActivityIndicator activityIndicator;

    /**
     * The receiver is an inner (non-static) class so its onReceive can call
     * onServiceAvailableStatusUpdate on this activity.
     */
    private MitoServiceAvailableBroadcastReceiver mServiceAvailableReceiver = new MitoServiceAvailableBroadcastReceiver();

    /**
     * Set to this in onCreate, so getInstance returns null before onCreate has run.
     */
    private MitoActionBarActivity instance;

    /**
     * filter for the service availability update broadcast
     */
    private IntentFilter availableFilter;

    /**
     * The intent filter must be built here, because onResume registers the receiver with it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        instance = this;
        activityIndicator = new MitoActivityIndicator(this);

        availableFilter = new IntentFilter();
        availableFilter.addAction(MitoServiceAvailableBroadcastReceiver.SERVICE_AVAILABLE_UPDATE);

    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClassTag(), "onStart");

        Apptentive.onStart(this);

        sendGAIScreenView();
    }


    /**
     * Subclasses can return null from getScreenName to skip the hit; the tracker is shared through
     * MitoApplication, so the screen name is set on it right before each send.
     */
    private void sendGAIScreenView() {
        if (getScreenName() != null) {
            MitoApplication m = (MitoApplication) getApplication();
            Tracker t = m.getTracker();
            t.setScreenName(getScreenName());
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }


    @Override
    protected void onResume() {

        // Paired with unregisterReceiver in onPause; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay balanced.
        registerReceiver(mServiceAvailableReceiver, availableFilter);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(getClassTag(), "onStop");
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        Apptentive.onStop(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mServiceAvailableReceiver);
        super.onPause();
    }

    /**
     * retrieves the name of the class based on the derived instance
     *
     * @return returns the class name of the current instance
     */
    public final String getClassTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Only a false status acts: it opens ServiceNotAvailableActivity with a fade transition, while
     * true does nothing and never returns the user automatically.
     */
    public void onServiceAvailableStatusUpdate(boolean isUp) {

        if (!isUp) {
            Intent intent = new Intent(this, ServiceNotAvailableActivity.class);
            startActivity(intent);

            MitoAnimationHelper.fade(this);
        }

    }


    public class MitoServiceAvailableBroadcastReceiver extends BroadcastReceiver {

        public static final String SERVICE_AVAILABLE_UPDATE = "com.obvara.android.mito.update.SERVICE_AVAILABLE_UPDATE";
        public static final String SERVICE_AVAILABLE = "SERVICE_AVAILABLE";

        public MitoServiceAvailableBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A broadcast without the SERVICE_AVAILABLE extra defaults to true, so it counts
                // as available and is ignored.
                boolean serviceAvailable = intent.getBooleanExtra(SERVICE_AVAILABLE, true);

                onObvaraServiceIsAvailable(serviceAvailable);
            } catch (Exception e) {

                // Exceptions are logged and reported to Crashlytics instead of escaping onReceive.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }

        public void onObvaraServiceIsAvailable(boolean serviceAvailable) {

            if (!serviceAvailable) {
                onServiceAvailableStatusUpdate(false);
            }

        }

    }


    public String getScreenName() {
        return getLocalClassName();
    }

    public MitoActivityIndicator getActivityIndicator() {
        return activityIndicator;
    }


    public MitoActionBarActivity getInstance() {
        return instance;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the hardware key never opens an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Map of OnBackPressedListeners
     */
    private Map<String, Observer> mObservers = new HashMap<String, Observer>();

    @Override
    public void addObserver(Observer obs) {
        // Keyed by class name, so only one observer per class is kept; a second instance of the
        // same class is ignored until the first is removed.
        String name = obs.getClass().getName();

        if(!mObservers.containsKey(name)){
            mObservers.put(obs.getClass().getName(), obs);
        }
    }

    @Override
    public void removeOnBackPressedListener(Observer obs) {
        // Removal is also by class name, so it drops whatever instance of that class is stored,
        // even if it is a different object from obs.
        mObservers.remove(obs.getClass().getName());
    }

    @Override
    public void notifyObservers() {
        // HashMap iteration order is unspecified, so observers must not rely on being called in a
        // particular order.
        for (Observer listener : mObservers.values()) {
            listener.update();
        }
    }

    @Override
    public void onBackPressed() {
        // Observers run before super.onBackPressed finishes the activity or pops the back stack.
        notifyObservers();
        super.onBackPressed();
    }
}
