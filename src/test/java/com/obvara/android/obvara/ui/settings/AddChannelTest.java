package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.Browser;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.adapter.ChannelItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a Twitter account connected through the web login is in the profile and on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class AddChannelTest {

    @Test
    public void webLoginConnectsTheAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("channels@example.com");
        String user = AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1];
        assertTrue(UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user));
        String org = UserProfileManager.getInstance(app).getCurrentProfile().getOrganizationID();

        Activity add = AndroidHost.launch(new Intent(app, AddChannelActivity.class).putExtra("selectedOrganization", org));
        ListView list = (ListView) add.findViewById(R.id.channelsLv);
        int row = 0;
        while (!"twitter".equals(((ChannelItem) list.getAdapter().getItem(row)).getKind())) {
            row++;
        }
        list.performItemClick(null, row, row);
        Intent login = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity web = AndroidHost.launch(login);
        Browser.browse((WebView) web.findViewById(R.id.web_view_social_network));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        shadowOf(add).receiveResult(login, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals(1, UserProfileManager.getInstance(app).getCurrentProfile().getSocialAccountsWithKind("twitter").size());
        JSONObject networks = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("networks");
        assertEquals(1, networks.getJSONArray("twitter").length());
    }
}
