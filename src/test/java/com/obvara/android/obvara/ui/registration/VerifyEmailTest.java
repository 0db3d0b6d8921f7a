package com.obvara.android.obvara.ui.registration;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J7: verify the e-mail address with the PIN the server mails. No screen of the app starts
 * VerifyEmailActivity (verification is switched off in login and registration), so it is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wrongPinIsRefusedThenTheMailedPinVerifiesTheAddress() throws Exception {
        AndroidHost.signIn("verify@example.com");
        AuthenticationManagerFactory.getAuthenticationManager(app).getUser().saveUserVerified(false);
        Activity verify = AndroidHost.launch(new Intent(app, VerifyEmailActivity.class));
        assertTrue(AndroidHost.runUntil(() -> pin("verify@example.com") != null, 5000));
        EditText code = (EditText) verify.findViewById(R.id.edit_text_verify_code);
        code.setText(pin("verify@example.com").equals("000000") ? "000001" : "000000");
        assertTrue(AndroidHost.runUntil(() -> app.getString(R.string.verification_code_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", code.getText().toString());

        code.setText(pin("verify@example.com"));
        assertTrue(AndroidHost.next(5000) instanceof ObvaraMainActivity);
        JSONObject login = new JSONObject(AndroidHost.call("POST", AndroidHost.V3 + "user/login", null,
                "email=verify@example.com&password=secret1")[1]);
        assertTrue(login.getBoolean("email_verified"));
        assertTrue(AuthenticationManagerFactory.getAuthenticationManager(app).getUser().isUserVerified());
    }

    /** The PIN mailed to the address, as the server replacement logs it (next to its hosts file's folder). */
    private static String pin(String email) {
        Path log = Paths.get(System.getProperty("jdk.net.hosts.file")).getParent().resolveSibling("server.log");
        try {
            List<String> lines = Files.readAllLines(log);
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith("verification PIN for " + email + ": ")) {
                    return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
