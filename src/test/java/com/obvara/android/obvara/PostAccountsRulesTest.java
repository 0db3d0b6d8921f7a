/*
 * Connects Facebook, LinkedIn and Pinterest accounts and posts twice from the main screen. A text
 * too long for LinkedIn is expected to stop at a toast with no screen started. A short text
 * without a photo is expected to reach the server on only two networks.
 */
package com.obvara.android.obvara;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post rules: which accounts a post goes to (Pinterest needs a photo, LinkedIn stops a text over 700 characters). */
@RunWith(RobolectricTestRunner.class)
public class PostAccountsRulesTest {

    @Test
    public void accountsThatCannotTakeThePostAreLeftOutOrStopIt() throws Exception {
        String[] session = AndroidHost.signIn("rules-accounts@example.com");
        AndroidHost.addAccount(session, "facebook");
        AndroidHost.addAccount(session, "linkedin");
        AndroidHost.addAccount(session, "pinterest");
        Activity main = PostSteps.openMain(session, 3);
        AndroidHost.run(500);

        // new char[701] holds 701 '\0' characters, and replace turns them into 'a', one over the
        // 700 limit.
        PostSteps.post(main, new String(new char[701]).replace('\0', 'a'));
        AndroidHost.run(1000);
        assertEquals(main.getString(R.string.linkedin_text_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PostSteps.post(main, "Open day at the bakery");
        // The returned screen is ignored, because this only lets the posting start. onlyPost then
        // polls the server for up to 20 seconds until one post exists.
        AndroidHost.next(3000);
        JSONArray networks = PostSteps.onlyPost(session).getJSONArray("networks");
        assertEquals(2, networks.length());
        // The order of networks isn't fixed, so both ids are joined and searched. The joined
        // string doubles as the failure message.
        String kinds = networks.getJSONObject(0).getString("networkId") + " " + networks.getJSONObject(1).getString("networkId");
        assertTrue(kinds, kinds.contains("facebook") && kinds.contains("linkedin"));
    }
}
