/*
 * Checks blog choice on a post's Tumblr page. A Tumblr login with two blog names is made through
 * the server, the blog list is opened, and the second blog is chosen and confirmed. The profile
 * must then hold exactly one tumblr account, named after that blog and with an https avatar. The
 * post is sent, and its networkPageId must equal the id of the second blog in the user record.
 */
package com.obvara.android.obvara.plugins.impl.tumblr.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On the Tumblr page of a post, the blog button lists the blogs, and the post goes to the blog chosen there. */
@RunWith(RobolectricTestRunner.class)
public class TumblrBlogTest {

    @Test
    public void thePostGoesToTheChosenBlog() throws Exception {
        String[] session = AndroidHost.signIn("blogs@example.com");
        String group = PostSteps.group(session);
        try {
            // The login goes to the organization part of the group URL, with the session token
            // reused as the Tumblr token and two blog names given comma-separated.
            AndroidHost.call("POST", group.substring(0, group.indexOf("/group/")) + "/network/tumblr/login", session[1],
                    "token=" + session[1] + "&screen_name=ann&pages=Ann%20Bakes,Ann%20Rides");
        } catch (IllegalStateException toTheApp) {
            // The sign-in form answers with a redirect to the app's evp:// address, which a URL can't open.
        }
        Activity main = PostSteps.openMain(session, 1);
        TumblrPostFragment page = PostSteps.page(main, "Spring ride", 2, 1);

        page.getView().findViewById(R.id.buttonPages).performClick();
        ListView blogs = (ListView) page.getView().findViewById(R.id.availablePages);
        // Two rows, one for each blog named in the login; the adapter is null until the list is
        // filled.
        assertTrue(AndroidHost.runUntil(() -> blogs.getAdapter() != null && blogs.getAdapter().getCount() == 2, 5000));
        // Row 1 is the second blog, whose name the profile must show after confirming.
        blogs.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(() -> "Ann Rides".equals(UserProfileManager.getInstance(main).getCurrentProfile()
                .getSocialAccountsWithKind("tumblr").get(0).getDisplay_name()), 5000));
        // Choosing a blog changes the one tumblr account rather than adding a second.
        assertEquals(1, UserProfileManager.getInstance(main).getCurrentProfile().getSocialAccountsWithKind("tumblr").size());
        // The blog's avatar keeps the https address that the server sent.
        assertTrue(UserProfileManager.getInstance(main).getCurrentProfile().getSocialAccountsWithKind("tumblr").get(0)
                .getProfileImageURL().startsWith("https://"));

        PostSteps.post(main, "Spring ride");
        AndroidHost.next(3000);
        JSONObject network = PostSteps.onlyPost(session).getJSONArray("networks").getJSONObject(0);
        // The expected id is read back from the server's record, as the second entry of the first
        // tumblr network's blogs.
        String rides = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]).getJSONArray("groups")
                .getJSONObject(0).getJSONObject("networks").getJSONArray("tumblr").getJSONObject(0).getJSONArray("blogs").getJSONObject(1).getString("id");
        assertEquals(rides, network.getString("networkPageId"));
    }
}
