/*
 * Checks the per-network account limit for Twitter. With one Twitter account in the profile,
 * tapping Twitter again shows a warning naming the network; accepting it starts the web login,
 * which the Browser shadow completes with the screen name second. Handing that result back to the
 * add screen must leave one Twitter account in the profile and on the server, with the same id in
 * both and an id other than the first account's.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.Browser;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Per-network limit: a second Twitter account only warns, and once connected replaces the first here and on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class AddChannelPerNetworkTest {

    @Test
    public void secondAccountOfANetworkWarnsThenReplacesTheFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("pernetwork@example.com");
        AndroidHost.addAccount(session, "twitter");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        // The first account's id is kept to show later that the remaining account is a new one.
        String first = UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("twitter").get(0).getId();

        Activity add = PostSteps.tapChannel(UserProfileManager.getInstance(app).getCurrentProfile().getOrganizationID(), "twitter");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The message is formatted with the display name Twitter, not the kind string.
        assertEquals(app.getString(R.string.max_accounts_per_network_reached, "Twitter"), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click run so the login activity is started before it is read.
        AndroidHost.run(200);
        Intent login = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity web = AndroidHost.launch(login);
        // Completes the web login with screen_name set to second; the screen's result intent is
        // read next.
        Browser.browse((WebView) web.findViewById(R.id.web_view_social_network), "screen_name", "second");
        // The result is delivered by hand with the same intent the add screen started, which is
        // how the account reaches the profile and the server.
        shadowOf(add).receiveResult(login, Activity.RESULT_OK, shadowOf(web).getResultIntent());

        List<SocialAccount> twitter = UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("twitter");
        assertEquals(1, twitter.size());
        JSONArray onServer = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks").getJSONArray("twitter");
        assertEquals(1, onServer.length());
        assertEquals(onServer.getJSONObject(0).getString("id"), twitter.get(0).getId());
        // assertEquals(false, ...) asserts the ids differ, so the first account was replaced
        // rather than kept.
        assertEquals(false, first.equals(twitter.get(0).getId()));
    }
}
