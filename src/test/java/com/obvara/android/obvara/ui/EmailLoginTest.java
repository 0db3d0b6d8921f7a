/*
 * Covers login by e-mail. The first test registers a user, reaches the login screen from the
 * welcome screen's button, signs in, and then checks four things: the main activity opens, the
 * authentication manager holds the user, the stored token value differs from the returned one, and
 * the push channel name begins with the user id and device id. The second test shows the button
 * disabled for an incomplete address. It then checks that a password the server rejects leaves the
 * button enabled, shows the server's message and starts no activity.
 */
package com.obvara.android.obvara.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.login.ObvaraLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with e-mail and password from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginOpensTheMainScreenAndRenewsThePushChannelForTheNewDevice() throws Exception {
        String[] session = AndroidHost.register("login@example.com");
        AndroidHost.launch(new Intent(app, WelcomeActivity.class)).findViewById(R.id.already_have_account_button).performClick();
        // next(2000) yields the login activity started by the welcome button.
        Activity login = AndroidHost.next(2000);
        ((EditText) login.findViewById(R.id.email)).setText("login@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();

        // A successful login must start ObvaraMainActivity within 5000.
        assertTrue(AndroidHost.next(5000) instanceof ObvaraMainActivity);
        AuthenticationManager auth = AuthenticationManagerFactory.getAuthenticationManager(app);
        assertEquals(session[0], auth.getUserID());
        assertEquals("login@example.com", auth.getUser().getEmail());
        // The session token is kept encrypted, and read back in plain.
        String stored = app.getSharedPreferences("ObvaraAuthentication", 0).getString("k1", null);
        assertTrue(auth.hasValidAccessToken());
        // The value under k1 in the ObvaraAuthentication preferences must not equal the token the
        // manager returns.
        assertNotEquals(auth.getAccessToken(), stored);
        // push/1 answers a channel named after the user and device it was given
        String channel = "obvara-" + session[0] + "-" + auth.getDeviceId() + "-";
        // The expected prefix ends in a dash, so only the leading user and device parts are
        // compared and any suffix is accepted.
        assertTrue(AndroidHost.runUntil(() -> PusherImpl.getInstance(app).getChannelName().startsWith(channel), 5000));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndKeepsTheUserOut() throws Exception {
        AndroidHost.register("wrong@example.com");
        Activity login = AndroidHost.launch(new Intent(app, ObvaraLoginActivity.class));
        EditText email = (EditText) login.findViewById(R.id.email);
        // An address without a dot after the at sign keeps the login button disabled. Setting the
        // full address enables it.
        email.setText("wrong@example");
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        email.setText("wrong@example.com");
        assertTrue(login.findViewById(R.id.login).isEnabled());
        login.findViewById(R.id.login).performClick();

        assertTrue(AndroidHost.runUntil(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.login).isEnabled());
        // A null next started activity shows that the failed login navigated nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
