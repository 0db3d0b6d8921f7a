/*
 * Ten Twitter posts for tomorrow are scheduled on the server before the app loads, using up the
 * free plan's scheduled posts. Scheduling one more is then expected to show the limit dialog
 * instead of posting. Its positive button should open the subscription screen, and the server
 * should still hold exactly ten scheduled posts.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvara.android.obvara.ui.pro.BuySubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan check: with the free plan's scheduled posts used up, scheduling offers the upgrade instead. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLimitTest {

    @Test
    public void fullScheduleOffersTheUpgrade() throws Exception {
        String[] session = AndroidHost.signIn("limit@example.com");
        AndroidHost.addAccount(session, "twitter");
        // Done before openMain so the app loads the full count of ten.
        PostSteps.scheduleElsewhere(session, "twitter", 10);
        Activity main = PostSteps.openMain(session, 1);

        // The schedule choice shows the date picker, and 500 ms lets it appear before its own
        // schedule button is tapped.
        PostSteps.post(main, "One too many", R.id.schedule_button);
        AndroidHost.run(500);
        main.findViewById(R.id.schedule_button_schedule_fragment).performClick();
        AndroidHost.run(1000);
        // The cast is needed because the latest dialog comes back as a plain dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.post_limit_reached), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.next(2000) instanceof BuySubscriptionActivity);
        assertEquals(10, PostSteps.posts(session).getJSONArray("scheduled_posts").length());
    }
}
