/*
 * A base activity that tracks each screen on start, reacts to service-availability broadcasts
 * while resumed, and tells when the user comes back to the screen. A receiver is registered in
 * onResume and removed in onPause; a broadcast saying the service is down opens
 * ServiceNotAvailableActivity. A flag set on each resume and cleared by every startActivity
 * variant decides whether the next resume calls fromBackground. Back-press observers are keyed by
 * class name and notified before the default back handling. The finish helpers pair finish() with
 * a slide animation.
 */
package com.obvara.android.obvara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.ui.MitoActivityIndicator;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.serviceavailable.ServiceNotAvailableActivity;
import com.obvara.android.obvara.widgets.Observable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MitoActionBarActivity extends AppCompatActivity implements Observable {
    protected MitoActivityIndicator activityIndicator;
    /**
     * Set to this in onCreate, so getInstance returns null before onCreate has run.
     */
    private MitoActionBarActivity instance;
    protected Handler uiHandler;

    /**
     * Built in the constructor, before onCreate, so that onResume and onPause always register and
     * unregister the same object.
     */
    private MitoServiceAvailableBroadcastReceiver mServiceAvailableReceiver;
    private IntentFilter availableFilter;
    /**
     * False until the first onResume has run, and reset by each startActivity variant;
     * fromBackground runs only when it is still true at the next resume.
     */
    private boolean comeFromBackground = false;

    public MitoActionBarActivity() {
        this.mServiceAvailableReceiver = new MitoServiceAvailableBroadcastReceiver();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.instance = this;
        this.activityIndicator = new MitoActivityIndicator(this);
        this.uiHandler = new Handler();
        // The filter accepts only the SERVICE_AVAILABLE_UPDATE action, so the receiver ignores all
        // other broadcasts.
        this.availableFilter = new IntentFilter();
        this.availableFilter.addAction(MitoServiceAvailableBroadcastReceiver.SERVICE_AVAILABLE_UPDATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClassTag(), "onStart");
        Apptentive.onStart(this);
        sendGAIScreenView();
    }

    /**
     * Sends no hit when getScreenName returns null, so subclasses can override it to return null
     * and opt out of tracking.
     */
    private void sendGAIScreenView() {
        if (getScreenName() == null) {
            return;
        }
        // Get tracker.
        Tracker t = ((ObvaraApplication) getApplication()).getTracker();

        // Set screen name.
        t.setScreenName(getScreenName());

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and removed in onPause, so broadcasts arrive only while
        // the activity is in the foreground; the two calls must stay paired, because the platform
        // throws if a receiver that is not registered gets unregistered.
        registerReceiver(this.mServiceAvailableReceiver, this.availableFilter);
        super.onResume();

        // Example: on the first resume the flag is false, so nothing is called and it becomes
        // true; if the user then leaves via the home screen and returns, the flag is still true
        // and fromBackground runs; if this activity started another one, the flag is false and the
        // return is not treated as coming from the background.
        if (comeFromBackground) {
            fromBackground();
        }
        comeFromBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(getClassTag(), "onStop");
        Apptentive.onStop(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Hides the indicator on stop so that it is not left showing when the user returns.
        MitoActivityIndicator mitoActivityIndicator = this.activityIndicator;
        if (mitoActivityIndicator != null) {
            mitoActivityIndicator.hide();
        }
    }

    /**
     * Empty hook; subclasses override it to refresh state after a return described on
     * comeFromBackground.
     */
    protected void fromBackground() {
        // Override it
    }

    protected void onPause() {
        unregisterReceiver(this.mServiceAvailableReceiver);
        super.onPause();
    }

    public final String getClassTag() {
        return getClass().getSimpleName();
    }

    /**
     * Only false acts; true is ignored, and because startActivity is overridden, opening the
     * unavailable screen also clears comeFromBackground.
     */
    public void onServiceAvailableStatusUpdate(boolean z) {
        if (!z) {
            startActivity(new Intent(this, ServiceNotAvailableActivity.class));
            MitoAnimationHelper.fade(this);
        }
    }

    public String getScreenName() {
        return getLocalClassName();
    }

    public MitoActivityIndicator getActivityIndicator() {
        return this.activityIndicator;
    }

    public MitoActionBarActivity getInstance() {
        return this.instance;
    }

    /**
     * Key code 82 is consumed by returning true and never reaches the default handling; every
     * other key goes to super.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i != 82) {
            return super.onKeyDown(i, keyEvent);
        }
        return true;
    }

    @Override
    public void addOnBackPressedObserver(com.obvara.android.obvara.widgets.Observer observer) {
        // Keyed by observer class name, so a second observer of the same class is ignored and
        // removal drops whichever one of that class is registered.
        if (!this.mObservers.containsKey(observer.getClass().getName())) {
            this.mObservers.put(observer.getClass().getName(), observer);
        }
    }

    @Override
    public void removeOnBackPressedListener(com.obvara.android.obvara.widgets.Observer observer) {
        this.mObservers.remove(observer.getClass().getName());
    }

    @Override
    public void notifyObservers() {
        for (com.obvara.android.obvara.widgets.Observer update : this.mObservers.values()) {
            update.update();
        }
    }

    @Override
    public void onBackPressed() {
        // Observers run before super.onBackPressed, which may finish the activity, and the
        // slide-out animation helper is called last.
        notifyObservers();
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    public void finishWithSlideFromTop() {
        finish();
        MitoAnimationHelper.slideOutFromTop(this);
    }

    public void finishWithSlide() {
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    public void finishWithSlide(int i, Intent intent) {
        setResult(i, intent);
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    public void finishWithSlide(int i) {
        setResult(i);
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    public void finishOKWithSlide() {
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1);
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        // Each start variant clears the flag after delegating, so returning from a screen this
        // activity opened does not count as coming from the background.
        comeFromBackground = false;
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
        comeFromBackground = false;
    }

    @Override
    public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        comeFromBackground = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        comeFromBackground = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        comeFromBackground = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        comeFromBackground = false;
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public class MitoServiceAvailableBroadcastReceiver extends BroadcastReceiver {
        public static final String SERVICE_AVAILABLE = "SERVICE_AVAILABLE";
        public static final String SERVICE_AVAILABLE_UPDATE = "com.obvara.android.obvara.mito.update.SERVICE_AVAILABLE_UPDATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra defaults to true, that is, available, so a broadcast without it
                // changes nothing; any exception is logged and reported to Crashlytics instead of
                // being thrown out of onReceive.
                onObvaraServiceIsAvailable(intent.getBooleanExtra(SERVICE_AVAILABLE, true));
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);

            }
        }

        public void onObvaraServiceIsAvailable(boolean z) {
            if (!z) {
                MitoActionBarActivity.this.onServiceAvailableStatusUpdate(false);
            }
        }
    }
}
