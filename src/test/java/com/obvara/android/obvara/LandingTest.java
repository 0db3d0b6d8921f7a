/*
 * Checks that a post is counted only on the free plan and that the count can reach the landing
 * page. Nine posts are added to the in-memory group, so the next counted post is the tenth. The
 * user information is then swapped for a copy whose plan is renamed PRO, and one post is sent. The
 * server's unchanged answer is fed back, and a second post is sent.
 */
package com.obvara.android.obvara;

import android.app.Activity;

import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.ui.ObvaraLandingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan rule: posts are counted on the free plan only, and the tenth opens the landing page. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Test
    public void tenthPostOnTheFreePlanOpensTheLandingPage() throws Exception {
        // The session's first element is the user id used in URLs, and the second goes with every
        // server call. With one Twitter account, openMain waits for exactly one account.
        String[] session = AndroidHost.signIn("landing@example.com");
        AndroidHost.addAccount(session, "twitter");
        Activity main = PostSteps.openMain(session, 1);
        // The group is changed in place, so nine increments leave the count at 9.
        Group group = UserProfileManager.getInstance(main).getCurrentProfile().getGroup();
        for (int i = 0; i < 9; i++) {
            group.incrementPostCount();
        }
        // Element 1 of the call's answer is the body. It is kept raw as the free plan, and paid is
        // a parsed copy in which only the first group's plan name changes.
        String free = AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1];
        JSONObject paid = new JSONObject(free);
        paid.getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getJSONObject("billing_plan").put("name", "PRO");

        // A paid plan doesn't count the post.
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(paid.toString()));
        send(main, "First on the paid plan");
        // On PRO the count is expected to stay 9, and no screen is expected to start.
        assertEquals(9, UserProfileManager.getInstance(main).getCurrentProfile().getGroup().getGroupPostsCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Restores the free plan from the untouched server answer before the second post.
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(free));
        send(main, "Tenth on the free plan");
        assertTrue(AndroidHost.next(2000) instanceof ObvaraLandingActivity);
        // The landing page is expected to open within 2 seconds, and the count to go back to 0.
        assertEquals(0, UserProfileManager.getInstance(main).getCurrentProfile().getGroup().getGroupPostsCount());
    }

    /** Posts the text and hands the posting screen's result back to the main screen. */
    private static void send(Activity main, String text) {
        PostSteps.post(main, text);
        // The posting screen is waited for up to 2 seconds, then run up to 20 seconds until it
        // finishes. Its own intent, result code and no data are handed back, and the main screen
        // then runs for 1.5 seconds.
        Activity posting = AndroidHost.next(2000);
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        shadowOf(main).receiveResult(posting.getIntent(), shadowOf(posting).getResultCode(), null);
        AndroidHost.run(1500);
    }
}
