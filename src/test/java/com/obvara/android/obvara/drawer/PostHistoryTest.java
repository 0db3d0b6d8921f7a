/*
 * Schedules two Twitter posts through the API and opens the history on its scheduled tab. It
 * removes the first row through its icon and the confirm dialog, then checks the tab counts and
 * the server's record. A touch sequence on the remaining row then opens its detail. The removed
 * post's id is read before the removal, because index 0 of the scheduled list then points at the
 * other post.
 */
package com.obvara.android.obvara.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.ui.posts.PostsHistoryActivity;
import com.obvara.android.obvara.ui.posts.detail.PostDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's scheduled row lists the server's scheduled posts; removing one moves it to the removed tab; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class PostHistoryTest {

    @Test
    public void scheduledPostsAreListedAndOneIsRemoved() throws Exception {
        String[] session = AndroidHost.signIn("history@example.com");
        AndroidHost.addAccount(session, "twitter");
        // Two scheduled posts, which the history should show as two rows.
        PostSteps.scheduleElsewhere(session, "twitter", 2);
        Activity main = PostSteps.openMain(session, 1);

        main.findViewById(R.id.scheduled_row).performClick();
        PostsHistoryActivity history = (PostsHistoryActivity) AndroidHost.next(2000);
        assertEquals(PostsHistoryActivity.SCHEDULED_POSTS, ((ViewPager) history.findViewById(R.id.my_posts_view_pager)).getCurrentItem());
        // The tag is the one FragmentPagerAdapter gives the fragment at position SCHEDULED_POSTS.
        ListView list = ((ListFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_posts_view_pager + ":" + PostsHistoryActivity.SCHEDULED_POSTS)).getListView();
        // The list shows both posts: two rows laid out on the screen.
        assertTrue(AndroidHost.runUntil(() -> list.getChildCount() == 2 && list.getChildAt(1).getBottom() <= list.getHeight(), 5000));
        String removed = history.getPostForTypeAndIndex(Post.PostStatusType.SCHEDULED_POST, 0).getPostId();

        // The icon asks for confirmation; the removal is then confirmed with the latest dialog's
        // positive button.
        list.getChildAt(0).findViewById(R.id.postItemRemoveIcon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.REMOVED_POST) == 1 && list.getChildCount() == 1, 5000));
        assertEquals(1, history.getCountOfPostForType(Post.PostStatusType.SCHEDULED_POST));
        assertEquals(removed, history.getPostForTypeAndIndex(Post.PostStatusType.REMOVED_POST, 0).getPostId());

        JSONArray posts = PostSteps.posts(session).getJSONArray("posts");
        assertEquals(1, posts.length());
        // The server's list holds a single post, now marked DELETED.
        assertEquals("DELETED", posts.getJSONObject(0).getString("status"));

        // A tap on the row left opens that post's detail.
        View row = list.getChildAt(0);
        // DOWN then UP at the row's centre, in the list's coordinates, make a tap that goes
        // through the list's own touch handling rather than a direct click.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
        }
        Activity detail = AndroidHost.next(2000);
        assertTrue(detail instanceof PostDetailActivity);
        // After the removal, index 0 of the scheduled list is the post that is left; its id must
        // match the detail's POST_ID extra.
        assertEquals(history.getPostForTypeAndIndex(Post.PostStatusType.SCHEDULED_POST, 0).getPostId(), detail.getIntent().getStringExtra("POST_ID"));
    }
}
