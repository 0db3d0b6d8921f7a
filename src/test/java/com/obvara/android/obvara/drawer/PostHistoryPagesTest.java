/*
 * Builds 21 removed posts on the server through direct API calls and opens the removed tab of the
 * post history. It checks that scrolling the first page to its last row loads the second page. The
 * counts come from the activity itself, so the test waits on them rather than on the list's rows.
 */
package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.ui.posts.PostsHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paging: the history shows 20 posts a page and asks for the next page when the list is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryPagesTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String[] session = AndroidHost.signIn("paging@example.com");
        AndroidHost.addAccount(session, "twitter");
        // 21 posts sent and removed from another device.
        String data = URLEncoder.encode("{\"post_info\":[{\"accountID\":\"" + PostSteps.account(session, "twitter")
                + "\",\"type\":\"twitter\",\"post\":{\"message\":\"Gone\"}}],\"media\":[]}", "UTF-8");
        // 21 is one past a page of 20, so page 2 holds exactly one post.
        for (int i = 0; i < 21; i++) {
            // Element 1 of call's result is the response body; its post_id is needed to delete
            // that post.
            String id = new JSONObject(AndroidHost.call("POST", PostSteps.group(session) + "/post", session[1], "data=" + data)[1]).getString("post_id");
            AndroidHost.call("DELETE", PostSteps.group(session) + "/post/" + id, session[1], null);
        }
        Activity main = PostSteps.openMain(session, 1);

        main.findViewById(R.id.deleted_row).performClick();
        PostsHistoryActivity history = (PostsHistoryActivity) AndroidHost.next(2000);
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.REMOVED_POST) == 20, 5000));
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // this finds the removed tab's list.
        ListView list = ((ListFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_posts_view_pager + ":" + PostsHistoryActivity.REMOVED_POSTS)).getListView();
        // The list shows the first rows; scrolling it to its end brings the last row into view.
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() > 0, 5000));
        // Position 19 is the last of the 20 loaded rows, counting from 0.
        list.smoothScrollToPosition(19);
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.REMOVED_POST) == 21, 5000));
        assertEquals(2, history.getPageNum());
    }
}
