/*
 * Walks from the main screen through settings to UserAccountSettingsActivity and checks the shown
 * email. It turns the keep-me-updated switch off and waits until the server's user record says
 * keepme_updated false. It then logs out, which must open WelcomeActivity, leave the
 * authentication manager logged out and get the old token a 401.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.widget.Switch;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.ui.WelcomeActivity;
import com.obvara.android.obvara.ui.settings.user.account.UserAccountSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the organization settings the user opens the account, stops the updates and logs out. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountSettingsTest {

    @Test
    public void keepMeUpdatedOffThenLogOutEndsTheSession() throws Exception {
        String[] session = AndroidHost.signIn("account@example.com");
        String me = AndroidHost.V3 + "user/" + session[0];
        Activity main = PostSteps.openMain(session, 0);
        main.findViewById(R.id.settings_row).performClick();
        Activity settings = AndroidHost.next(2000);
        settings.findViewById(R.id.obvaraUserSettings).performClick();
        Activity account = AndroidHost.next(2000);
        assertTrue(account instanceof UserAccountSettingsActivity);
        assertEquals("account@example.com", ((TextView) account.findViewById(R.id.user_account_email)).getText().toString());

        Switch updates = (Switch) account.findViewById(R.id.user_account_keep_me_updated_switch);
        assertTrue(updates.isChecked());
        // setChecked fires the checked-change listener but no click, so the push must come from
        // that listener.
        updates.setChecked(false);
        // Polls the server's user body as text until it holds the key with false, within the 5000
        // limit.
        assertTrue(AndroidHost.runUntil(() -> AndroidHost.call("GET", me, session[1], null)[1].contains("\"keepme_updated\":false"), 5000));

        account.findViewById(R.id.user_account_logout).performClick();
        assertTrue(AndroidHost.next(5000) instanceof WelcomeActivity);
        assertFalse(AuthenticationManagerFactory.getAuthenticationManager(account).isUserLoggedIn());
        // Index 0 of call's result is the status as text.
        assertEquals("401", AndroidHost.call("GET", me, session[1], null)[0]);
    }
}
