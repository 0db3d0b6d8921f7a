/*
 * Creates a user with a twitter account and an email sender activated under the organization, and
 * loads that profile into the app. Then, for each kind in turn, it opens organization settings,
 * clicks the first channel row, launches the settings activity that row started and presses
 * remove. After the activity finishes, neither the local profile nor the server's user document
 * may hold an account of that kind.
 */
package com.obvara.android.obvara.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "remove" in an account's settings logs a network account and an e-mail sender out, on the server and here. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAccountTest {

    @Test
    public void removeLogsTheAccountOutOnTheServerAndInTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("remove@example.com");
        AndroidHost.addAccount(session, "twitter");
        // The organization id is taken from the first group of the server's user document.
        String org = user(session).getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getString("id");
        // The PUT activates the sender as a page of the email network under that organization,
        // with locale=en.
        AndroidHost.call("PUT", AndroidHost.V3 + "user/" + session[0] + "/organization/" + org
                + "/network/email/news@example.com/pages/News/activate", session[1], "locale=en");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user(session).toString());

        // Order matters: the first row must be twitter while it exists, and email once twitter has
        // been removed, as the kind assertion checks.
        for (String kind : new String[]{"twitter", "email"}) {
            Activity organization = AndroidHost.launch(new Intent(app, OrganizationSettingsActivity.class));
            // The clickable channel list is the first child of the channelsList view group.
            ListView channels = (ListView) ((ViewGroup) organization.findViewById(R.id.channelsList)).getChildAt(0);
            channels.performItemClick(null, 0, 0);
            // The intent the organization screen started for result is launched explicitly to
            // obtain the settings activity.
            Activity settings = AndroidHost.launch(shadowOf(organization).getNextStartedActivityForResult().intent);
            assertEquals(kind, ((AccountSettingsActivity) settings).getSocialAccount().getKind());
            settings.findViewById(R.id.removeAccount).performClick();
            assertTrue(AndroidHost.runUntil(settings::isFinishing, 5000));
            assertEquals(0, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind(kind).size());
            // The server side must show an empty array for the kind under the first group's
            // networks.
            assertEquals(0, user(session).getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray(kind).length());
        }
    }

    /**
     * Returns the server's user document for the session. Element 1 of the call's result is the
     * response body.
     */
    private static JSONObject user(String[] session) throws Exception {
        return new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
    }
}
