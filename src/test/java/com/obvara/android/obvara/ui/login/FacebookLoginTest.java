/*
 * Drives the Facebook connect flow under Robolectric: a signed-in user's profile is loaded, the
 * Facebook channel is tapped, and the login screen it starts is given a hand-built access token
 * instead of the SDK sign-in. The login screen's result is then handed back to the add screen,
 * which must open the new account's settings, while the server's user record must show one
 * Facebook network. Backing out of those settings with no page chosen must raise the
 * page-suggestion dialog, whose positive button opens the page picker.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.settings.facebook.FacebookChangePageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook: once the Facebook SDK hands over its token (its own sign-in can't run here), the
 * app connects the account on the server and opens its settings, which offer its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void sdkTokenConnectsTheAccountAndOpensItsSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("facebook@example.com");
        // The profile manager is loaded from the server's user record first, because tapChannel
        // below reads the organization id from the current profile.
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        Activity add = PostSteps.tapChannel(UserProfileManager.getInstance(app).getCurrentProfile().getOrganizationID(), "facebook");
        // The add screen starts the login screen for a result; this same intent is launched here
        // and later passed back in receiveResult so the request matches.
        Intent login = shadowOf(add).getNextStartedActivityForResult().intent;
        FacebookLoginActivity facebook = (FacebookLoginActivity) AndroidHost.launch(login);

        Set<String> granted = new HashSet<>(Arrays.asList("public_profile", "email", "publish_actions"));
        // The token carries the same granted set as the LoginResult, and it is also made the SDK's
        // current token, so code reading either one sees the same grants.
        AccessToken token = new AccessToken("fb-token-1", "app", "fb-user", granted, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        facebook.onSuccess(new LoginResult(token, granted, new HashSet<>()));
        // Connecting the account is asynchronous, so the loop is pumped, with 5000 as the time
        // limit, until the activity finishes; only then is its result code checked.
        assertTrue(AndroidHost.runUntil(facebook::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());

        shadowOf(add).receiveResult(login, Activity.RESULT_OK, shadowOf(facebook).getResultIntent());
        Activity settings = AndroidHost.next(2000);
        assertTrue(settings instanceof AccountSettingsActivity);
        assertEquals("facebook", ((AccountSettingsActivity) settings).getSocialAccount().getKind());
        // The user record is read again from the server; the first group's networks object must
        // now hold exactly one facebook entry.
        JSONObject networks = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks");
        assertEquals(1, networks.getJSONArray("facebook").length());

        // Leaving the new account's settings with no page chosen offers the page list.
        settings.onBackPressed();
        // Gives the back handling time to show its dialog before the latest AlertDialog is read.
        AndroidHost.run(300);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.add_pages_fb_suggestions), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.next(1000) instanceof FacebookChangePageActivity);
    }
}
