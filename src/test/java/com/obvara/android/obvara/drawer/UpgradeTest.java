package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.Browser;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.UserResponseManager;
import com.obvara.android.obvara.ui.pro.BuySubscriptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The owner of a free organization taps Upgrade in the drawer; the buy page closes back to the
 * app, unpaid. A paid organization is offered no upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class UpgradeTest {

    @Test
    public void ownerOnFreePlanGoesThroughTheBuyPageAndStaysFree() throws Exception {
        String[] session = AndroidHost.signIn("upgrade@example.com");
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        View upgrade = main.findViewById(R.id.upgradeLayout);
        assertTrue(AndroidHost.runUntil(() -> upgrade.getVisibility() == View.VISIBLE, 15000));

        main.findViewById(R.id.upgradeButton).performClick();
        Activity buy = AndroidHost.next(2000);
        assertTrue(buy instanceof BuySubscriptionActivity);
        assertEquals("evp://buy", Browser.browse((WebView) buy.findViewById(R.id.web_view_social_network)));
        assertTrue(buy.isFinishing());
        JSONObject user = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        JSONObject plan = user.getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getJSONObject("billing_plan");
        assertEquals("FREE", plan.getString("name"));

        // Once the organization is paid (fed in-process: the server sells nothing), no upgrade is offered.
        plan.put("name", "PRO");
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(user.toString()));
        assertTrue(AndroidHost.runUntil(() -> upgrade.getVisibility() == View.GONE, 5000));
    }
}
