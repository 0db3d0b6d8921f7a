/*
 * Opens UserAccountSettingsActivity with the current organization ID, moves to the change-password
 * screen and submits three attempts through save. A mismatched repeat must show the mismatch
 * alert. A wrong old password must show the error alert and leave the token unchanged. The right
 * one must finish the screen and store a new token. The server must then accept the new token,
 * refuse the old one with 401 and log in with secret2. message reads the alert Robolectric last
 * recorded.
 */
package com.obvara.android.obvara.ui.settings.user.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the account settings the user changes the password; a mismatch or a wrong old password
 * is answered with a message, a right one stores the server's new token.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void rightOldPasswordChangesItAndStoresTheNewToken() throws Exception {
        String[] session = AndroidHost.signIn("password@example.com");
        Activity main = PostSteps.openMain(session, 0);
        Activity account = AndroidHost.launch(new Intent(main, UserAccountSettingsActivity.class)
                .putExtra("selectedOrganization", UserProfileManager.getInstance(main).getCurrentProfile().getOrganizationID()));
        account.findViewById(R.id.user_account_change_password).performClick();
        Activity change = AndroidHost.next(2000);
        AuthenticationManager auth = AuthenticationManagerFactory.getAuthenticationManager(RuntimeEnvironment.getApplication());

        save(change, "secret1", "secret2", "secret3");
        // This is checked right after the click without waiting, so the mismatch alert must appear
        // synchronously.
        assertEquals(change.getString(R.string.password_mismatch), message());
        save(change, "wrong1", "secret2", "secret2");
        assertTrue(AndroidHost.runUntil(() -> change.getString(R.string.change_password_error).equals(message()), 10000));
        assertEquals(session[1], auth.getAccessToken());

        save(change, "secret1", "secret2", "secret2");
        // The screen finishing is the sign of success, and the new token is compared only after
        // it.
        assertTrue(AndroidHost.runUntil(change::isFinishing, 10000));
        assertNotEquals(session[1], auth.getAccessToken());
        assertEquals("200", AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], auth.getAccessToken(), null)[0]);
        assertEquals("401", AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[0]);
        // With no token, login with the new password must return a body containing access_token.
        assertTrue(AndroidHost.call("POST", AndroidHost.V3 + "user/login", null, "email=password@example.com&password=secret2")[1].contains("access_token"));
    }

    /**
     * All three fields are overwritten before each click, so one attempt's text never carries into
     * the next.
     */
    private static void save(Activity change, String old, String password, String repeat) {
        ((TextView) change.findViewById(R.id.passwordEditText)).setText(old);
        ((TextView) change.findViewById(R.id.newPasswordEditText)).setText(password);
        ((TextView) change.findViewById(R.id.repeatPasswordEditText)).setText(repeat);
        change.findViewById(R.id.save_new_password).performClick();
    }

    private static String message() {
        // Gives null when no alert exists yet, or else the message as text, so runUntil can
        // compare it on each poll.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
