/*
 * Loads a user with twitter and linkedin accounts into the local profile, disconnects linkedin on
 * the server only, then launches OrganizationSettingsActivity. Its channel list must shrink to the
 * twitter row. The cached profile in UserProfileManager must also have dropped linkedin and kept
 * twitter, which shows the screen refreshed it from the server.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.adapter.SettingsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening the settings reloads the user; an account removed on another device leaves the list, the others stay. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsFromServerTest {

    @Test
    public void accountRemovedElsewhereLeavesTheChannelList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("elsewhere@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "linkedin");
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        // Both accounts are cached before the disconnect, so a one-row list later can only come
        // from data read after the launch.
        assertEquals(2, UserProfileManager.getInstance(app).getCurrentProfile().getProfileAccountsSize());
        PostSteps.disconnect(session, "linkedin");

        Activity settings = AndroidHost.launch(new Intent(app, OrganizationSettingsActivity.class));
        ListView channels = (ListView) ((ViewGroup) settings.findViewById(R.id.channelsList)).getChildAt(0);
        // runUntil returns false if the count is not 1 within the 5000 limit; the list may start
        // at 2 from the cache.
        assertTrue(AndroidHost.runUntil(() -> channels.getAdapter().getCount() == 1, 5000));
        assertEquals("twitter", ((SettingsItem) channels.getAdapter().getItem(0)).getKind());
        assertEquals(0, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("linkedin").size());
        assertEquals(1, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("twitter").size());
    }
}
