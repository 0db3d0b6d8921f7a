/*
 * Exercises the e-mail channel: a user with one Twitter account opens the e-mail option from the
 * add screen, waits for the address list to hold two rows, and taps the first. The tap must make
 * that address the sender in the current profile, show it in the screen's text view, and store it
 * on the server together with a user name.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mail, from the add-channel screen: the group's addresses are listed; tapping one makes it the sender, on the server and in the profile. */
@RunWith(RobolectricTestRunner.class)
public class MailLoginTest {

    @Test
    public void tappedAddressBecomesTheSender() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("sender@example.com");
        // The Twitter account is added before the user record is fetched, so the loaded profile
        // already includes it.
        AndroidHost.addAccount(session, "twitter");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        Activity add = PostSteps.tapChannel(UserProfileManager.getInstance(app).getCurrentProfile().getOrganizationID(), "email");
        Activity mail = AndroidHost.launch(shadowOf(add).getNextStartedActivityForResult().intent);
        ListView list = (ListView) mail.findViewById(R.id.list_email_settings_fragment);
        // The list fills asynchronously; the test waits until the adapter reports two rows before
        // touching row 0.
        assertTrue(AndroidHost.runUntil(() -> list.getAdapter().getCount() == 2, 5000));

        // The click goes to the item view inside a freshly built row 0, not through the ListView's
        // item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.relative_email_settings_account_item).performClick();
        // Waiting until the profile has an email account shows the server round trip is done
        // before the screen text is read.
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(app).getCurrentProfile().hasAccountsWithKind("email"), 5000));
        assertEquals("sender@example.com", ((TextView) mail.findViewById(R.id.email_settings_text)).getText().toString());
        // The server record must list the tapped address first among the group's email networks,
        // together with the user name stored with it.
        JSONArray senders = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray("email");
        assertEquals("sender@example.com", senders.getJSONObject(0).getString("email"));
        assertEquals("Ann Lee", senders.getJSONObject(0).getString("user_name"));
    }
}
