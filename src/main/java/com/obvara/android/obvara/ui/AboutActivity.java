/*
 * Shows the static about layout with no window title, slides the screen out toward the top when
 * the user backs out, and gives settings_about as its screen name.
 */
package com.obvara.android.obvara.ui;

import android.os.Bundle;
import android.view.Window;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;

/**
 * Activity that shows the about screen.
 *
 */
public class AboutActivity extends MitoActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to come
        // before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

    }

    /**
     * Animates the transition when leaving the activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing the activity, so the slide-out
        // applies to this exit.
        MitoAnimationHelper.slideOutFromTop(this);
    }

    /* (non-Javadoc)
     * @see com.obvara.android.obvara.MitoActionBarActivity#getScreenName()
     */
    @Override
    public String getScreenName() {
        return "settings_about";
    }

}
