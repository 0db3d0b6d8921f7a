/*
 * Tests a partial failure. The app loads two accounts, then the LinkedIn account is disconnected
 * on the server before the post. The posting screen is expected to show the errors title and the
 * retry header, and to list only the failed network with the server's message. Meanwhile the
 * server records Twitter as published and LinkedIn with an error. Reconnecting LinkedIn and
 * tapping retry on the same screen should finish with POSTED_OK and a published post.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.model.NetworkPost;
import com.obvara.android.obvara.post.ObvaraPostActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A network that refuses the post stays on the posting screen with its own error; its retry posts it. */
@RunWith(RobolectricTestRunner.class)
public class PostFailureTest {

    @Test
    public void refusedNetworkShowsItsErrorAndIsRetried() throws Exception {
        String[] session = AndroidHost.signIn("fail@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "linkedin");
        // Waiting for both accounts first means the app's loaded copy still includes LinkedIn when
        // it posts.
        Activity main = PostSteps.openMain(session, 2);
        // LinkedIn is disconnected elsewhere after the app loaded the accounts.
        PostSteps.disconnect(session, "linkedin");

        PostSteps.post(main, "Hello everyone");
        Activity posting = AndroidHost.next(2000);
        assertTrue(posting instanceof ObvaraPostActivity);
        TextView title = (TextView) posting.findViewById(R.id.posting_title);
        // The title is polled for up to 20 seconds, because the posting only advances while the
        // app is run.
        assertTrue(AndroidHost.runUntil(() -> title.getText().toString().equals(posting.getString(R.string.errors)), 20000));
        assertEquals(View.VISIBLE, posting.findViewById(R.id.headerRetry).getVisibility());
        ListView list = (ListView) posting.findViewById(R.id.networkList);
        // One row means the published Twitter network is not listed for retry.
        assertEquals(1, list.getAdapter().getCount());
        NetworkPost failed = (NetworkPost) list.getAdapter().getItem(0);
        assertEquals("linkedin", failed.getKind());
        assertEquals("The linkedin account is not connected to this group", failed.getError());
        // Takes the first post on the first page, then checks each network by id: LinkedIn
        // WITH_ERROR, any other PUBLISHED.
        JSONArray networks = PostSteps.posts(session).getJSONArray("posts").getJSONObject(0).getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            boolean refused = networks.getJSONObject(i).getString("networkId").equals("linkedin");
            assertEquals(refused ? "WITH_ERROR" : "PUBLISHED", networks.getJSONObject(i).getString("post_status"));
        }

        // Retry on the same screen once the account is back: only the failed network is posted again.
        AndroidHost.addAccount(session, "linkedin");
        posting.findViewById(R.id.retryPost).performClick();
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.POSTED_OK, shadowOf(posting).getResultCode());
        assertEquals("PUBLISHED", PostSteps.posts(session).getJSONArray("posts").getJSONObject(0).getString("status"));
    }
}
