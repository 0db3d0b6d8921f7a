package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.view.View;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user with a single group opens the groups part of the drawer, finds "Invite me" and asks;
 * a refused request shows the server's message, not the thanks.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteMeTest {

    @Test
    public void singleGroupUserAsksForAnInviteAndIsThanked() throws Exception {
        String[] session = AndroidHost.signIn("invite@example.com");
        Activity main = PostSteps.openMain(session, 0);

        main.findViewById(R.id.show_groups_layout).performClick();
        AndroidHost.run(200);
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
        main.findViewById(R.id.upgradeButtonLanding).performClick();
        assertTrue(AndroidHost.runUntil(() -> main.getString(R.string.invite_me_response_message).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Refused (the session ended elsewhere): the server's message is shown instead of the thanks.
        AndroidHost.call("POST", AndroidHost.V3 + "user/" + session[0] + "/logout", session[1], null);
        ShadowToast.reset();
        main.findViewById(R.id.upgradeButtonLanding).performClick();
        assertTrue(AndroidHost.runUntil(() -> "Your session is not valid; please log in again".equals(ShadowToast.getTextOfLatestToast()), 10000));
        AndroidHost.run(500);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
