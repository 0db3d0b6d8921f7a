/*
 * Checks retrying a partly failed post. With Twitter and LinkedIn accounts added and the main
 * screen open, LinkedIn is disconnected and a post is sent, so the posting screen's title must
 * turn to the errors string. LinkedIn is then connected again, the failed post is opened from the
 * history's failed tab, and its retry button starts the posting activity, which must finish with
 * POSTED_OK. That result is fed back to the detail screen, which must close with RESULT_OK, and
 * the server must list the post as PUBLISHED.
 */
package com.obvara.android.obvara.ui.posts;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.post.ObvaraPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Retry: a post that failed on one network is retried from its detail screen and then published everywhere. */
@RunWith(RobolectricTestRunner.class)
public class PostRetryTest {

    @Test
    public void failedNetworkIsRetriedFromTheDetail() throws Exception {
        String[] session = AndroidHost.signIn("retry@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "linkedin");
        Activity main = PostSteps.openMain(session, 2);
        // The disconnect comes after the main screen is opened, so the post is still sent to both
        // networks and the LinkedIn part fails.
        PostSteps.disconnect(session, "linkedin");
        PostSteps.post(main, "Try again");
        Activity posting = AndroidHost.next(2000);
        TextView title = (TextView) posting.findViewById(R.id.posting_title);
        // Posting to two networks gets a longer limit of 20000; the title changes to the errors
        // string once posting ends with a failure.
        assertTrue(AndroidHost.runUntil(() -> title.getText().toString().equals(posting.getString(R.string.errors)), 20000));
        posting.onBackPressed();
        // The account is connected again before the retry.
        AndroidHost.addAccount(session, "linkedin");

        main.findViewById(R.id.failed_row).performClick();
        PostsHistoryActivity history = (PostsHistoryActivity) AndroidHost.next(2000);
        // Exactly one failed post must be listed before its row is tapped.
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.FAILED_POST) == 1, 5000));
        // Same tag pattern as a FragmentPagerAdapter page, android:switcher:<pager id>:<position>,
        // with FAILED_POSTS as the failed tab's position.
        ListView list = ((ListFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_posts_view_pager + ":" + PostsHistoryActivity.FAILED_POSTS)).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = AndroidHost.next(2000);
        assertTrue(AndroidHost.runUntil(() -> detail.findViewById(R.id.post_detail_retry).isShown(), 5000));
        detail.findViewById(R.id.post_detail_retry).performClick();
        Activity retry = AndroidHost.next(2000);
        assertTrue(retry instanceof ObvaraPostActivity);
        assertTrue(AndroidHost.runUntil(retry::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.POSTED_OK, shadowOf(retry).getResultCode());
        // The child's result is handed to the detail screen by hand, with the retry intent and
        // POSTED_OK; the detail must then finish with RESULT_OK.
        shadowOf(detail).receiveResult(retry.getIntent(), ObvaraPostActivity.Result.POSTED_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("PUBLISHED", PostSteps.posts(session).getJSONArray("posts").getJSONObject(0).getString("status"));
    }
}
