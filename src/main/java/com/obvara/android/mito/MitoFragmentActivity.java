/*
 * Base FragmentActivity that logs start and stop under the subclass name, sends a Google Analytics
 * screen view on every start, and swallows the hardware menu key.
 */
package com.obvara.android.mito;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MitoFragmentActivity extends FragmentActivity {

    /**
     * retrieves the name of the class based on the derived instance
     *
     * @return returns the class name of the current instance
     */
    public final String getClassTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClassTag(), "onStart");

        sendGAIScreenView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(getClassTag(), "onStop");
    }

    /**
     * Unlike MitoActionBarActivity, there is no null check on getScreenName here, so the hit is
     * sent on every start.
     */
    private void sendGAIScreenView() {
        MitoApplication m= (MitoApplication) getApplication();
        Tracker t = m.getTracker();
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * getLocalClassName gives the class name relative to the app package.
     */
    public String getScreenName() {
        return getLocalClassName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
