/*
 * Covers a failed Pinterest e-mail login on the social login screen. One user is registered with a
 * Pinterest account, then a second user signs in, loads its profile and opens the screen for
 * Pinterest in its group. The login button stays off until both fields are filled; after a wrong
 * password the test waits for the server's message toast, checks the help dialog, and expects its
 * positive button to start a view intent while the screen stays open.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pinterest e-mail login: a wrong password shows the server's message and help link (AddChannelTest covers the right one). */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Test
    public void wrongPasswordShowsTheMessageAndHelp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The result of register is passed straight to addAccount as the session, so this
        // Pinterest account belongs to a different user than the one signed in next.
        AndroidHost.addAccount(AndroidHost.register("someone@example.com"), "pinterest");
        String[] session = AndroidHost.signIn("boards@example.com");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        Activity login = AndroidHost.launch(new Intent(app, SocialLoginActivity.class).putExtra("network", "pinterest")
                .putExtra("from_group_extra", UserProfileManager.getInstance(app).getCurrentProfile().getGroupID()));

        ((TextView) login.findViewById(R.id.emailEdit)).setText("ann@pinterest.example");
        // With only the e-mail filled the login button must be disabled, so this is checked before
        // the password is set.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        ((TextView) login.findViewById(R.id.passwordEdit)).setText("wrong1");
        login.findViewById(R.id.login).performClick();
        // The login is asynchronous; waiting for any toast keeps the text from being read before
        // the server answers.
        assertTrue(AndroidHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("Wrong pinterest password", ShadowToast.getTextOfLatestToast());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Check your pinterest account", shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's click run before the started activity is read.
        AndroidHost.run(100);
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        // The screen must not finish after a failed login.
        assertFalse(login.isFinishing());
    }
}
