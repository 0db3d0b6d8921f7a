package com.obvara.android.obvara;

import android.app.Activity;

import com.obvara.android.obvara.ui.WelcomeActivity;
import com.obvara.android.obvara.ui.tour.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** For a logged-out user: the launcher opens the tour, which leads on to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheTourThenTheWelcomeScreen() {
        AndroidHost.launchApp();
        Activity tour = AndroidHost.next(5000);
        assertTrue(tour instanceof TourActivity);
        tour.findViewById(R.id.tour_skip).performClick();
        assertTrue(AndroidHost.next(2000) instanceof WelcomeActivity);
    }
}
