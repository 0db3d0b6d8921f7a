/*
 * Checks that a post bound for a Facebook page goes to the page chosen in the page list. The user
 * signs in to Facebook with a token and page permissions, one of the account's pages is activated,
 * and the main screen is opened for two accounts. The test finds the pages tab among the pager
 * items, picks the third row of its list and confirms. Once the profile shows the chosen page's
 * name, the post is sent and the server's stored networks are searched for that page's id.
 */
package com.obvara.android.obvara.plugins.impl.facebookpages.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On a Facebook page's page of a post, the page button lists the account's pages, and the post goes to the page chosen there. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPageChoiceTest {

    @Test
    public void thePostGoesToTheChosenPage() throws Exception {
        String[] session = AndroidHost.signIn("fanpages@example.com");
        // The permissions travel as a form field holding a percent-encoded JSON array of
        // manage_pages and publish_pages.
        AndroidHost.call("POST", AndroidHost.V3 + "user/" + session[0] + "/network/facebook/loginWithToken", session[1],
                "networkAccessToken=fb-1&permissions=%5B%22manage_pages%22%2C%22publish_pages%22%5D");
        String group = PostSteps.group(session);
        String facebook = PostSteps.account(session, "facebook");
        // The account's pages are read from the first Facebook entry of the first group's
        // networks.
        JSONArray pages = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]).getJSONArray("groups")
                .getJSONObject(0).getJSONObject("networks").getJSONArray("facebook").getJSONObject(0).getJSONArray("pages");
        // The activate URL is the group URL cut at its /group/ part. The first page is activated
        // here, while the final assertion expects the second page's id after the third list row is
        // chosen.
        AndroidHost.call("PUT", group.substring(0, group.indexOf("/group/")) + "/network/facebook/" + facebook + "/pages/"
                + pages.getJSONObject(0).getString("id") + "/activate", session[1], "locale=en");
        Activity main = PostSteps.openMain(session, 2);
        ((EditText) main.findViewById(R.id.postEditText)).setText("Ride on Sunday");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Three pager items means the page account's tab is present, and its position is searched
        // for below rather than assumed.
        assertTrue(AndroidHost.runUntil(() -> pager.getAdapter().getCount() == 3, 5000));
        FacebookPagesPostFragment page = null;
        // Starts at 1, past the main post page. The loop ends only when a
        // FacebookPagesPostFragment is found, so one item must be of that type.
        for (int i = 1; page == null; i++) {
            pager.setCurrentItem(i);
            AndroidHost.run(300);
            Object item = pager.getAdapter().instantiateItem(pager, i);
            page = item instanceof FacebookPagesPostFragment ? (FacebookPagesPostFragment) item : null;
        }

        page.getView().findViewById(R.id.buttonPages).performClick();
        ListView list = (ListView) page.getView().findViewById(R.id.availablePages);
        // The adapter is null until the list is filled, hence the null check before counting.
        assertTrue(AndroidHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        list.performItemClick(null, 2, 2);
        // The choice takes effect only through the positive button of the dialog that follows the
        // tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile's first facebookpages account shows the chosen page's name once the change
        // is saved.
        assertTrue(AndroidHost.runUntil(() -> "Weekend Cyclists".equals(UserProfileManager.getInstance(main).getCurrentProfile()
                .getSocialAccountsWithKind("facebookpages").get(0).getDisplay_name()), 5000));

        pager.setCurrentItem(0);
        AndroidHost.run(300);
        PostSteps.post(main, "Ride on Sunday");
        AndroidHost.next(3000);
        JSONArray networks = PostSteps.onlyPost(session).getJSONArray("networks");
        // Each network is written as networkId:networkPageId followed by a space, so the failure
        // message lists every target that was sent.
        String sent = "";
        for (int i = 0; i < networks.length(); i++) {
            sent += networks.getJSONObject(i).getString("networkId") + ":" + networks.getJSONObject(i).optString("networkPageId") + " ";
        }
        assertTrue(sent, sent.contains("facebookpages:" + pages.getJSONObject(1).getString("id")));
    }
}
