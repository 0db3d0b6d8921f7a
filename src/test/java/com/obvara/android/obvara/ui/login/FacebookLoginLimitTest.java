/*
 * Fills a user's plan with twitter, linkedin and googleplus accounts and loads the profile. It
 * then opens the facebook login activity for the profile's group and gives it an SDK success
 * result. The server's refusal raises a dialog that keeps the activity open. Pressing the dialog's
 * negative button finishes the activity with RESULT_CANCELED, leaves the limit message as the
 * latest toast and adds no facebook account to the local profile.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook: when the server refuses the account (plan full), its message is shown and the login is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginLimitTest {

    @Test
    public void refusedAccountShowsTheServersMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("fbfull@example.com");
        // Three accounts match the three channels named in the expected toast, so facebook would
        // be a fourth.
        for (String kind : new String[]{"twitter", "linkedin", "googleplus"}) {
            AndroidHost.addAccount(session, kind);
        }
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        // The extras name the network and pass the current profile's group id under
        // from_group_extra.
        FacebookLoginActivity facebook = (FacebookLoginActivity) AndroidHost.launch(new Intent(app, FacebookLoginActivity.class)
                .putExtra("network", "facebook").putExtra("from_group_extra", UserProfileManager.getInstance(app).getCurrentProfile().getGroupID()));

        // The token grants only public_profile, with no declined permissions.
        Set<String> granted = new HashSet<>(Collections.singleton("public_profile"));
        AccessToken token = new AccessToken("fb-token-2", "app", "fb-user", granted, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        facebook.onSuccess(new LoginResult(token, granted, new HashSet<>()));
        // The server's offer to open its page stays up until the user answers it.
        assertTrue(AndroidHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // The activity must still be open while the dialog waits for an answer.
        assertFalse(facebook.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AndroidHost.runUntil(facebook::isFinishing, 5000));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
        // The toast must carry exactly the server's limit text.
        assertEquals("Your plan allows 3 channels; upgrade to add more", ShadowToast.getTextOfLatestToast());
        // The local profile must have no facebook account after the cancel.
        assertEquals(0, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("facebook").size());
    }
}
