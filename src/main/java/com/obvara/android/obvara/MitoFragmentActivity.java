/*
 * Base activity that logs and notifies Apptentive on start and stop, and sends an analytics screen
 * view named after the activity's local class name on every start. It also offers ways to finish
 * with slide-out animations. Back press reports RESULT_CANCELED and finishOKWithSlide reports
 * RESULT_OK to the caller.
 */
package com.obvara.android.obvara;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.apptentive.android.sdk.Apptentive;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MitoFragmentActivity extends FragmentActivity {

    public final String getClassTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClassTag(), "onStart");
        Apptentive.onStart(this);

        sendGAIScreenView();
    }

    public void finishWithSlide() {
        // The slide animation is requested after finish() so that it applies to this closing
        // activity.
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    public void finishWithSlideFromTop() {
        finish();
        MitoAnimationHelper.slideOutFromTop(this);
    }

    public void finishOKWithSlide() {
        setResult(RESULT_OK);
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives the cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(getClassTag(), "onStop");
        Apptentive.onStop(this);
    }

    private void sendGAIScreenView() {
        // The cast assumes the application class is ObvaraApplication.
        ObvaraApplication application = (ObvaraApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public String getScreenName() {
        return this.getLocalClassName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu key presses return true and are consumed without reaching the superclass; every
        // other key goes through the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
}
