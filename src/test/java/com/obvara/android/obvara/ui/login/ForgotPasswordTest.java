/*
 * Checks the forgot-password path: a registered address is typed into the reset screen's web form
 * through the Browser shadow, which must end at the recover address, show the link-sent toast and
 * close the screen.
 */
package com.obvara.android.obvara.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.Browser;
import com.obvara.android.obvara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the login screen, the reset form sends a link to a known address and says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class ForgotPasswordTest {

    @Test
    public void resetFormForAKnownAddressShowsTheLinkSentMessage() throws Exception {
        // The address is registered first so the reset form treats it as a known one.
        AndroidHost.register("forgot@example.com");
        Activity login = AndroidHost.launch(new Intent(RuntimeEnvironment.getApplication(), ObvaraLoginActivity.class));
        login.findViewById(R.id.forgotPassword).performClick();
        Activity reset = AndroidHost.next(2000);

        // Browser.browse fills the email field of the web view with the address and returns a
        // string compared against the recover address; the toast and the finishing screen are
        // checked after it.
        assertEquals("evp://recover", Browser.browse((WebView) reset.findViewById(R.id.web_view_forgot_password), "email", "forgot@example.com"));
        assertEquals(reset.getString(R.string.password_link_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }
}
