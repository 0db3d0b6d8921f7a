/*
 * Walks an e-mail sign-up through PIN verification. The registration form is filled and sent,
 * which opens the verify screen with the user still unverified, and logging in before verifying
 * must land on the verify screen again. A wrong PIN is refused with an error toast and the field
 * cleared, while the PIN from the second mail starts the main screen; after that a login opens
 * main and the user is marked verified.
 */
package com.obvara.android.obvara.ui.registration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.ui.EmailSignUpTest;
import com.obvara.android.obvara.ui.login.ObvaraLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Verify the e-mail address of an e-mail sign-up with the PIN the server mails. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {

    /**
     * The Robolectric application, used to launch screens, read strings and watch the activities
     * it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginBeforeVerifyingAsksForThePinAWrongOneIsRefusedTheMailedOneLetsTheUserIn() throws Exception {
        Activity form = AndroidHost.launch(new Intent(app, ObvaraUserRegistrationActivity.class));
        // EmailSignUpTest.fill enters the names, the address and the password twice.
        EmailSignUpTest.fill(form, "Ann", "Lee", "verify@example.com", "secret1", "secret1");
        form.findViewById(R.id.user_registration_button).performClick();
        assertTrue(AndroidHost.next(5000) instanceof VerifyEmailActivity);
        assertFalse(AuthenticationManagerFactory.getAuthenticationManager(app).getUser().isUserVerified());

        Activity verify = logIn();
        assertTrue(verify instanceof VerifyEmailActivity);
        // the sign-up's PIN screen mailed one PIN, this one a second
        assertTrue(AndroidHost.runUntil(() -> AndroidHost.pins("verify@example.com").size() == 2, 5000));
        // Index 1 is the PIN mailed for this verify screen, the second one in the list.
        String pin = AndroidHost.pins("verify@example.com").get(1);
        EditText code = (EditText) verify.findViewById(R.id.edit_text_verify_code);
        // The wrong code is picked to differ from the real one: if the mailed PIN is 000000 the
        // test types 000001, otherwise 000000.
        code.setText(pin.equals("000000") ? "000001" : "000000");
        assertTrue(AndroidHost.runUntil(() -> app.getString(R.string.verification_code_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused code clears the field.
        assertEquals("", code.getText().toString());

        code.setText(pin);
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] main = new Intent[1];
        // Each poll takes the application's next started activity, which is null while none is
        // pending.
        assertTrue(AndroidHost.runUntil(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(ObvaraMainActivity.class.getName(), main[0].getComponent().getClassName());
        // A fresh login now goes straight to the main screen.
        assertTrue(logIn() instanceof ObvaraMainActivity);
        assertTrue(AuthenticationManagerFactory.getAuthenticationManager(app).getUser().isUserVerified());
    }

    /** Logs in from the login screen with the address and password of the sign-up; returns the screen it opens. */
    private Activity logIn() {
        // Each call launches a new login screen and returns whichever activity the login opens,
        // waiting with a limit of 5000.
        Activity login = AndroidHost.launch(new Intent(app, ObvaraLoginActivity.class));
        ((EditText) login.findViewById(R.id.email)).setText("verify@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        return AndroidHost.next(5000);
    }
}
