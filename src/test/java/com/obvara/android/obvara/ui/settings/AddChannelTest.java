/*
 * Checks the add screen's network list and a Google+ connect. After the user record is loaded, the
 * screen is launched for the profile's organization and its list must show six networks in a fixed
 * order; turning on the Google+ switch and confirming the dialog inserts googleplus third. Tapping
 * that row starts the social login screen, which is filled in and must finish with RESULT_OK; its
 * result handed back opens the account settings, and the profile and the server must each hold one
 * Google+ account.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.ui.adapter.ChannelItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen lists every network that can be added on its own, Google+ only once its switch is
 * on; a Google+ account signed in from its row is in the profile and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddChannelTest {

    @Test
    public void listsEachNetworkAndConnectsTheGooglePlusAccountSignedInFromIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("channels@example.com");
        String user = AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1];
        // The handler returns a boolean here, asserted true so a rejected record fails the test at
        // this point.
        assertTrue(UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user));
        String org = UserProfileManager.getInstance(app).getCurrentProfile().getOrganizationID();

        Activity add = AndroidHost.launch(new Intent(app, AddChannelActivity.class).putExtra("selectedOrganization", org));
        ListView list = (ListView) add.findViewById(R.id.channelsLv);
        // kinds joins the adapter's kinds in row order, so this checks both which networks are
        // listed and their order.
        assertEquals("facebook twitter tumblr linkedin dropbox email", kinds(list));
        ((Switch) add.findViewById(R.id.turn_on_googleplus_switch)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmation run so the adapter has the Google+ row before the list is read
        // again.
        AndroidHost.run(200);
        assertEquals("facebook twitter googleplus tumblr linkedin dropbox email", kinds(list));

        // Position 2 is googleplus in the new order: facebook 0, twitter 1, googleplus 2.
        list.performItemClick(null, 2, 2);
        Intent login = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity social = AndroidHost.launch(login);
        ((TextView) social.findViewById(R.id.emailEdit)).setText("ann@gplus.example");
        ((TextView) social.findViewById(R.id.passwordEdit)).setText("secret1");
        social.findViewById(R.id.login).performClick();
        // The sign-in is asynchronous, so the test waits for the screen to finish before reading
        // its result code.
        assertTrue(AndroidHost.runUntil(social::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(social).getResultCode());

        // Returning the social screen's result to the add screen with the same intent is what
        // connects the account and opens its settings.
        shadowOf(add).receiveResult(login, Activity.RESULT_OK, shadowOf(social).getResultIntent());
        assertTrue(AndroidHost.next(2000) instanceof AccountSettingsActivity);
        assertEquals(1, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("googleplus").size());
        JSONObject networks = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks");
        assertEquals(1, networks.getJSONArray("googleplus").length());
    }

    /**
     * Builds a space-separated string of each row's ChannelItem kind; row 0 adds no leading space,
     * and an empty adapter gives an empty string.
     */
    private static String kinds(ListView list) {
        StringBuilder kinds = new StringBuilder();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            kinds.append(row == 0 ? "" : " ").append(((ChannelItem) list.getAdapter().getItem(row)).getKind());
        }
        return kinds.toString();
    }
}
