/*
 * Checks the circle list on a post's Google+ page. Tapping the public entry to drop it first shows
 * the one-circle-at-least alert; after Friends is ticked, public can be dropped. The sent post
 * must then carry only the Friends circle id.
 */
package com.obvara.android.obvara.plugins.impl.googleplus.ui;

import android.app.Activity;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Circle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circles chosen on a post's Google+ page go to the server with it; the last chosen circle can't be dropped. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusCirclesTest {

    @Test
    public void chosenCircleGoesWithThePost() throws Exception {
        String[] session = AndroidHost.signIn("circles@example.com");
        AndroidHost.addAccount(session, "googleplus");
        Activity main = PostSteps.openMain(session, 1);
        GooglePlusPostFragment page = PostSteps.page(main, "Circle news", 2, 1);
        page.getView().findViewById(R.id.buttonCircles).performClick();
        AndroidHost.run(300);
        ListView circles = (ListView) page.getView().findViewById(R.id.circlesList);

        // Tapping public while it is the only choice is refused, and the alert's message says why.
        tap(circles, main.getString(R.string.googleplus_public_privacy));
        assertEquals(main.getString(R.string.one_circle_at_least), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String friends = tap(circles, "Friends");
        // With Friends chosen, the second tap on public drops it, leaving Friends alone.
        tap(circles, main.getString(R.string.googleplus_public_privacy));

        PostSteps.post(main, "Circle news");
        AndroidHost.next(3000);
        JSONObject sent = PostSteps.onlyPost(session).getJSONArray("networks").getJSONObject(0).getJSONObject("post");
        // The array's string form must be exactly one quoted id, so any extra circle fails the
        // check.
        assertEquals("[\"" + friends + "\"]", sent.getJSONArray("circles").toString());
    }

    /** Taps the circle row of that name (row 0 is the list's title); returns the circle's id. */
    private static String tap(ListView circles, String name) {
        // Starts at 1 to skip the title row, and every item from there on is cast to Circle.
        for (int i = 1; i < circles.getAdapter().getCount(); i++) {
            Circle circle = (Circle) circles.getAdapter().getItem(i);
            if (name.equals(circle.getCircleName())) {
                circles.performItemClick(null, i, i);
                return circle.getCircleId();
            }
        }
        // An unmatched name fails the test at once instead of returning null.
        throw new AssertionError("no circle " + name);
    }
}
