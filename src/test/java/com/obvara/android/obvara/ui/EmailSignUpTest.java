/*
 * Exercises registration by e-mail. The main path opens the form from the welcome screen and
 * checks that the button stays disabled until both passwords match. It then registers and types
 * the PIN recorded for the address into the verify screen. The main activity must follow, then the
 * add-channel activity, whose selectedOrganization extra must be the new user's first
 * organization. The other tests check that an address already registered keeps the form open with
 * the server's toast, and that changing the address passed in the EMAIL extra leads to the verify
 * screen.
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
import com.obvara.android.obvara.ui.registration.ObvaraUserRegistrationActivity;
import com.obvara.android.obvara.ui.registration.VerifyEmailActivity;
import com.obvara.android.obvara.ui.settings.AddChannelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create an account by e-mail from the welcome screen, verify the address with the mailed PIN, then connect a first network. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newAccountAsksForTheMailedPinThenOpensTheMainScreenAndAddChannelForItsOrganization() throws Exception {
        AndroidHost.launch(new Intent(app, WelcomeActivity.class)).findViewById(R.id.mail_button_welcome).performClick();
        Activity form = AndroidHost.next(2000);
        fill(form, "Ann", "Lee", "new@example.com", "secret1", "secret2");
        // Mismatched passwords, secret1 against secret2, keep the button disabled. Correcting the
        // confirmation enables it.
        assertFalse(form.findViewById(R.id.user_registration_button).isEnabled());
        ((EditText) form.findViewById(R.id.confirm_password_user_registration)).setText("secret1");
        assertTrue(form.findViewById(R.id.user_registration_button).isEnabled());
        form.findViewById(R.id.user_registration_button).performClick();

        Activity verify = AndroidHost.next(5000);
        assertTrue(verify instanceof VerifyEmailActivity);
        // Polls until at least one PIN has been recorded for the address, then types the first
        // one.
        assertTrue(AndroidHost.runUntil(() -> !AndroidHost.pins("new@example.com").isEmpty(), 5000));
        ((EditText) verify.findViewById(R.id.edit_text_verify_code)).setText(AndroidHost.pins("new@example.com").get(0));
        Activity main = AndroidHost.next(5000);
        assertTrue(main instanceof ObvaraMainActivity);
        // The add-channel screen follows the main screen and gets a longer wait, 10000.
        Activity addChannel = AndroidHost.next(10000);
        assertTrue(addChannel instanceof AddChannelActivity);
        AuthenticationManager auth = AuthenticationManagerFactory.getAuthenticationManager(app);
        JSONObject user = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + auth.getUserID(), auth.getAccessToken(), null)[1]);
        assertEquals("new@example.com", user.getString("user_email"));
        // The server must have marked the address as verified by the PIN.
        assertTrue(user.getBoolean("email_verified"));
        assertEquals(user.getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getString("id"),
                addChannel.getIntent().getStringExtra("selectedOrganization"));
    }

    @Test
    public void anAddressAlreadyRegisteredShowsTheServerMessageAndStaysOnTheForm() throws Exception {
        AndroidHost.register("taken@example.com");
        Activity form = AndroidHost.launch(new Intent(app, ObvaraUserRegistrationActivity.class));
        fill(form, "Ann", "Lee", "taken@example.com", "secret1", "secret1");
        form.findViewById(R.id.user_registration_button).performClick();

        assertTrue(AndroidHost.runUntil(() -> "This e-mail address is already registered".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(form.findViewById(R.id.user_registration_button).isEnabled());
        // No activity may be started after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAddressChangedFromTheNetworksIsVerified() throws Exception {
        Activity form = AndroidHost.launch(new Intent(app, ObvaraUserRegistrationActivity.class)
                .putExtra(ObvaraUserRegistrationActivity.EMAIL, "net@example.com"));
        fill(form, "Ann", "Lee", "changed@example.com", "secret1", "secret1");
        form.findViewById(R.id.user_registration_button).performClick();
        // The one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(AndroidHost.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(VerifyEmailActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Sets the five registration fields from values in the order name, surname, e-mail, password
     * and confirmation. Passing fewer than five values throws ArrayIndexOutOfBoundsException, and
     * extra values are ignored.
     */
    public static void fill(Activity form, String... values) {
        int[] ids = {R.id.name_user_registration, R.id.surname_user_registration, R.id.email_user_registration,
                R.id.password_user_registration, R.id.confirm_password_user_registration};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }
}
