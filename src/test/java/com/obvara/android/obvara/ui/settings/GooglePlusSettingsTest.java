/*
 * Stores a share_your_location preference for a Google+ account, opens its settings through
 * ChannelSettingsTest.open and destroys the screen at once. Nothing is asserted after the run; the
 * test passes as long as the work that fires after destroy throws nothing.
 */
package com.obvara.android.obvara.ui.settings;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.settings.AccountSettingsActivity;
import com.obvara.android.obvara.settings.googleplus.GooglePlusSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import static org.junit.Assert.assertTrue;

/** Google+ settings that share the location, closed before their delayed start, are left alone. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusSettingsTest {

    @Test
    public void settingsClosedWithinASecondAreLeftAlone() throws Exception {
        String[] session = AndroidHost.signIn("location@example.com");
        AndroidHost.addAccount(session, "googleplus");
        // The form body is built by hand, with the preference JSON URL-encoded into the
        // preferences field.
        AndroidHost.call("PUT", PostSteps.group(session) + "/network/googleplus/" + PostSteps.account(session, "googleplus") + "/preferences", session[1],
                "preferences=" + URLEncoder.encode("{\"share_your_location\":\"Btrue\"}", "UTF-8"));
        ActivityController<AccountSettingsActivity> controller = ChannelSettingsTest.open(session);
        assertTrue(controller.get().getCustomSettingsFragment() instanceof GooglePlusSettingsFragment);
        controller.pause().stop().destroy();
        // The settings' delayed start runs after the screen is gone.
        AndroidHost.run(1000);
    }
}
