package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.ui.posts.PostsHistoryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: the drawer's scheduled row lists the server's scheduled posts; removing one moves it to the removed tab. */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryTest {

    @Test
    public void scheduledPostsAreListedAndOneIsRemoved() throws Exception {
        String[] session = AndroidHost.signIn("history@example.com");
        AndroidHost.addAccount(session, "twitter");
        PostSteps.scheduleElsewhere(session, "twitter", 2);
        Activity main = PostSteps.openMain(session, 1);

        main.findViewById(R.id.scheduled_row).performClick();
        PostsHistoryActivity history = (PostsHistoryActivity) AndroidHost.next(2000);
        assertEquals(PostsHistoryActivity.SCHEDULED_POSTS, ((ViewPager) history.findViewById(R.id.my_posts_view_pager)).getCurrentItem());
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.SCHEDULED_POST) == 2, 5000));
        String removed = history.getPostForTypeAndIndex(Post.PostStatusType.SCHEDULED_POST, 0).getPostId();

        ListView list = ((ListFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_posts_view_pager + ":" + PostsHistoryActivity.SCHEDULED_POSTS)).getListView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.postItemRemoveIcon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.REMOVED_POST) == 1, 5000));
        assertEquals(1, history.getCountOfPostForType(Post.PostStatusType.SCHEDULED_POST));
        assertEquals(removed, history.getPostForTypeAndIndex(Post.PostStatusType.REMOVED_POST, 0).getPostId());

        JSONArray posts = PostSteps.posts(session).getJSONArray("posts");
        assertEquals(1, posts.length());
        assertEquals("DELETED", posts.getJSONObject(0).getString("status"));
    }
}
