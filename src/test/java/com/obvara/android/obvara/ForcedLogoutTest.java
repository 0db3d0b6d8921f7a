/*
 * Signs in one user and registers a second, then feeds the app user information that adds the
 * second user's first group beside the first user's own, picks that group and brings the app back
 * from the background. The server's next user information lacks that group, so the test expects
 * the welcome screen, a logged-out session and no current profile.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Forced logout: the user works in another user's group (brought in-process, as in SwitchGroupTest), which
 * the next user information no longer holds; back from the background the app clears the session
 * and shows the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    @Test
    public void userInformationWithoutTheCurrentGroupSignsTheUserOut() throws Exception {
        String[] session = AndroidHost.signIn("gone@example.com");
        String[] other = AndroidHost.register("owner@example.com");
        Activity main = PostSteps.openMain(session, 0);
        JSONObject info = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        JSONObject team = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + other[0], other[1], null)[1])
                .getJSONArray("groups").getJSONObject(0);
        // The groups array becomes the user's own first group followed by the other user's, so the
        // app lists a group the server does not give this user.
        info.put("groups", new JSONArray().put(info.getJSONArray("groups").getJSONObject(0)).put(team));
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(info.toString()));
        main.findViewById(R.id.show_groups_layout).performClick();
        AndroidHost.run(200);
        ListView list = (ListView) main.findViewById(R.id.groups_list);
        // Picks the row at position 1, the second in the groups list.
        list.performItemClick(null, 1, 1);
        AndroidHost.run(1000);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        // Pausing and resuming stands for a return from the background, which loads the user
        // information from the server again.
        instrumentation.callActivityOnResume(main);
        assertTrue(AndroidHost.next(10000) instanceof WelcomeActivity);
        assertFalse(AuthenticationManagerFactory.getAuthenticationManager(main).isUserLoggedIn());
        assertNull(UserProfileManager.getInstance(main).getCurrentProfile());
    }
}
