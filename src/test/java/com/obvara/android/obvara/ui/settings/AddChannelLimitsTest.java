/*
 * Checks the plan channel limit on the add screen. A user with Google+, Pinterest and Twitter
 * accounts has its record loaded, and tapping Facebook must show the limit dialog and start no
 * login; its neutral button opens the subscription purchase screen. The same record is then
 * reloaded with another owner on its organization, and the same tap must show the contact-admin
 * message instead.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.pro.BuySubscriptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plan limit: a full free plan blocks a new channel; its owner is offered the upgrade, a member is told to ask the admin. */
@RunWith(RobolectricTestRunner.class)
public class AddChannelLimitsTest {

    @Test
    public void fullPlanOffersTheOwnerAnUpgradeAndTellsOthersToContactTheAdmin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("limits@example.com");
        // Three accounts are added so that the plan is full by the time Facebook is tapped.
        for (String kind : new String[]{"googleplus", "pinterest", "twitter"}) {
            AndroidHost.addAccount(session, kind);
        }
        // The record is parsed once and kept as a JSONObject so the organization inside it can be
        // edited and loaded again later.
        JSONObject user = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user.toString());
        // organization is a reference into user, so a put on it changes what user.toString()
        // returns.
        JSONObject organization = user.getJSONArray("groups").getJSONObject(0).getJSONObject("organization");

        Activity add = PostSteps.tapChannel(organization.getString("id"), "facebook");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.plan_channel_limit_reached), shadowOf(dialog).getMessage().toString());
        // No login activity may be started once the limit is reached.
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AndroidHost.next(1000) instanceof BuySubscriptionActivity);

        // Changing the owner makes the signed-in user a non-owner only in the locally loaded
        // profile; nothing is sent to the server.
        organization.put("owner", "someone-else");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user.toString());
        // The returned add screen is not needed; only the latest dialog is checked.
        PostSteps.tapChannel(organization.getString("id"), "facebook");
        assertEquals(app.getString(R.string.contact_admin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
