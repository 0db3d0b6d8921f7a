/*
 * Runs sign-up through a social network with the Browser shadow installed by Config. For twitter,
 * the welcome button opens the web sign-in. The string Browser.browse returns must start with the
 * evp login response prefix, and the form arrives filled with the profile's address and the name
 * split in two. After a password is set, the main activity starts and the same address and
 * password log in as that user. A second twitter sign-in goes straight to the main screen and
 * renews the push channel. For facebook, an SDK result is handed over directly, and the form must
 * carry the network and a non-empty temp_id.
 */
package com.obvara.android.obvara.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.Browser;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.registration.ObvaraUserRegistrationActivity;
import com.obvara.android.obvara.ui.registration.SocialNetworkRegistrationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up or in with a social network from the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class SocialSignUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newTwitterUserFinishesSignUpOnTheFormThenTheSameAccountSignsStraightIn() throws Exception {
        AndroidHost.launch(new Intent(app, WelcomeActivity.class)).findViewById(R.id.twitter_button_welcome).performClick();
        assertTrue(signIn(AndroidHost.next(2000)).startsWith("evp://login/response?data="));
        Activity form = AndroidHost.next(2000);
        assertTrue(form instanceof ObvaraUserRegistrationActivity);
        assertEquals("social@twitter.example", text(form, R.id.email_user_registration));
        assertEquals("Ann", text(form, R.id.name_user_registration));
        // The profile name "Ann Lee" from signIn is split into the first and last name fields.
        assertEquals("Lee", text(form, R.id.surname_user_registration));
        ((EditText) form.findViewById(R.id.password_user_registration)).setText("secret1");
        ((EditText) form.findViewById(R.id.confirm_password_user_registration)).setText("secret1");
        form.findViewById(R.id.user_registration_button).performClick();
        Intent[] main = new Intent[1];
        assertTrue(AndroidHost.runUntil(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(ObvaraMainActivity.class.getName(), main[0].getComponent().getClassName());
        String userId = AuthenticationManagerFactory.getAuthenticationManager(app).getUserID();
        // A direct login with no token and the form's credentials must return the same user id,
        // which proves the password was saved on the account.
        JSONObject login = new JSONObject(AndroidHost.call("POST", AndroidHost.V3 + "user/login", null,
                "email=social@twitter.example&password=secret1")[1]);
        assertEquals(userId, login.getString("id"));

        // the Twitter account is now linked: signing in with it again logs straight in
        signIn(AndroidHost.launch(new Intent(app, SocialNetworkRegistrationActivity.class).putExtra("network", "twitter")));
        assertTrue(AndroidHost.next(5000) instanceof ObvaraMainActivity);
        AuthenticationManager auth = AuthenticationManagerFactory.getAuthenticationManager(app);
        assertEquals(userId, auth.getUserID());
        String channel = "obvara-" + userId + "-" + auth.getDeviceId() + "-";
        // The channel prefix must name the same user and the current device.
        assertTrue(AndroidHost.runUntil(() -> PusherImpl.getInstance(app).getChannelName().startsWith(channel), 5000));
    }

    @Test
    public void facebookTokenGivenByTheSdkIsRegisteredAndOpensTheSignUpForm() throws Exception {
        AndroidHost.launch(new Intent(app, WelcomeActivity.class)).findViewById(R.id.facebook_button_welcome).performClick();
        SocialNetworkRegistrationActivity web = (SocialNetworkRegistrationActivity) AndroidHost.next(2000);
        // The SDK's own sign-in can't run here: it was asked to start; its answer is given as it would give it.
        assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The token grants public_profile and email and is marked as coming from WEB_VIEW.
        AccessToken token = new AccessToken("fb-signup-token", "app", "fb-user", Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.WEB_VIEW, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // The result's granted set is built from the token's own permissions, and its denied set
        // is empty.
        web.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), new HashSet<>()));

        assertTrue(Browser.browse((WebView) web.findViewById(R.id.web_view_social_network)).startsWith("evp://login/response?data="));
        Activity form = AndroidHost.next(2000);
        assertTrue(form instanceof ObvaraUserRegistrationActivity);
        assertEquals("facebook", form.getIntent().getStringExtra("network"));
        // getStringExtra returns null when the extra is missing, and isEmpty would then throw, so
        // temp_id must be present and non-empty.
        assertFalse(form.getIntent().getStringExtra("temp_id").isEmpty());
    }

    /**
     * Browses the activity's web view with the profile pairs screen_name, name and email, and
     * returns the string Browser.browse hands back.
     */
    private static String signIn(Activity web) throws Exception {
        return Browser.browse((WebView) web.findViewById(R.id.web_view_social_network),
                "screen_name", "social_ann", "name", "Ann Lee", "email", "social@twitter.example");
    }

    /**
     * Returns the current text of the TextView with the given id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
