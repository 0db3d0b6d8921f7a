/*
 * Signs in a user with one Twitter account, opens that account's settings through the organization
 * screen, clicks the share switch and stops the screen. It then reads the user back from the
 * server to check the stored Twitter preferences. The helper open is also used by
 * GooglePlusSettingsTest. It loads the server's user into UserResponseManager, launches
 * OrganizationSettingsActivity, clicks the first channel row, and builds an
 * AccountSettingsActivity from the intent that row started.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.view.ViewGroup;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.settings.twitter.TwitterSettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel row opens that account's settings; a changed setting is pushed to the server when the screen stops. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsTest {

    @Test
    public void changedTwitterSettingIsPushedOnStop() throws Exception {
        String[] session = AndroidHost.signIn("channel@example.com");
        AndroidHost.addAccount(session, "twitter");
        ActivityController<AccountSettingsActivity> controller = open(session);
        AccountSettingsActivity settings = controller.get();
        // With a single twitter account the first row must open the Twitter fragment; any other
        // fragment stops the test before the click.
        assertTrue(settings.getCustomSettingsFragment() instanceof TwitterSettingsFragment);
        AndroidHost.run(700);
        settings.findViewById(R.id.shareSwitch).performClick();
        // No destroy is driven, so the push must already happen on stop.
        controller.pause().stop();
        AndroidHost.run(500);

        // Index 1 of call's result is the response body; the first group's first twitter entry is
        // read from it.
        JSONObject twitter = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray("twitter").getJSONObject(0);
        // The whole array is compared as text, so any extra preference fails the test.
        assertEquals("[{\"name\":\"share_your_location\",\"value\":true}]", twitter.getJSONArray("preferences").toString());
    }

    /** Opens the organization's channels and taps the first; returns the settings screen it opens. */
    static ActivityController<AccountSettingsActivity> open(String[] session) {
        Context app = RuntimeEnvironment.getApplication();
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        Activity organization = AndroidHost.launch(new Intent(app, OrganizationSettingsActivity.class));
        // channelsList holds the ListView as its first child.
        ListView channels = (ListView) ((ViewGroup) organization.findViewById(R.id.channelsList)).getChildAt(0);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        // Robolectric records the started intent without launching it. The intent is replayed into
        // a new controller, and setup() takes that activity through to resumed.
        return Robolectric.buildActivity(AccountSettingsActivity.class,
                shadowOf(organization).getNextStartedActivityForResult().intent).setup();
    }
}
