/*
 * Follows one scheduled post through the detail screen. A post with a YouTube media entry is
 * scheduled for a Twitter account, the history is opened from the main screen's scheduled row, and
 * open taps its first row. The detail screen's image opens the video preview, whose intent and
 * page are checked; the day wheel is moved two items on and the schedule button must make the
 * server hold the picker's date, read back by scheduledDate. A second open of the same row deletes
 * the post, and the server must then report it as DELETED.
 */
package com.obvara.android.obvara.ui.posts;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.media.external.YouTubeVideoPreviewActivity;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.ui.posts.detail.PostDetailActivity;
import com.obvara.android.obvara.widgets.datetimepicker.DateTimePicker;
import com.obvara.android.obvara.widgets.datetimepicker.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scheduled post opened from the history plays its YouTube video, is moved to another day, then deleted, on the server. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Test
    public void scheduledPostIsRescheduledThenDeleted() throws Exception {
        String[] session = AndroidHost.signIn("detail@example.com");
        AndroidHost.addAccount(session, "twitter");
        String thumbnail = "https://services.sample-service.example/media/bread.jpg";
        // The media JSON carries an imageUrl in its extra object; the same thumbnail string is
        // checked later on the MediaObject passed to the player.
        PostSteps.scheduleElsewhere(session, "twitter", 1, "[{\"resource\":\"Youtube\",\"identifier\":\"b1\",\"title\":\"Bread\","
                + "\"extra\":{\"imageUrl\":\"" + thumbnail + "\",\"description\":\"Baking\"}}]");
        Activity main = PostSteps.openMain(session, 1);
        main.findViewById(R.id.scheduled_row).performClick();
        PostsHistoryActivity history = (PostsHistoryActivity) AndroidHost.next(2000);
        // The history loads asynchronously; it must count exactly one scheduled post before a row
        // is tapped.
        assertTrue(AndroidHost.runUntil(() -> history.getCountOfPostForType(Post.PostStatusType.SCHEDULED_POST) == 1, 5000));

        Activity detail = open(history);
        // The remove button being shown is taken as the sign that the detail screen has loaded.
        assertTrue(AndroidHost.runUntil(() -> detail.findViewById(R.id.post_detail_remove).isShown(), 5000));
        detail.findViewById(R.id.media_image).performClick();
        Activity player = AndroidHost.next(2000);
        assertTrue(player instanceof YouTubeVideoPreviewActivity);
        MediaObject video = player.getIntent().getParcelableExtra("mitoMediaObject");
        assertEquals(thumbnail, video.getExtra().optString("imageUrl"));
        String page = shadowOf((WebView) player.findViewById(R.id.youtube_webview_preview_video)).getLastLoadDataWithBaseURL().data;
        // The page text is passed as the assertion message, so a failure shows the generated HTML.
        assertTrue(page, page.contains("height=\"100%\""));
        detail.findViewById(R.id.post_detail_schedule).performClick();
        AndroidHost.run(300);
        WheelView days = (WheelView) detail.findViewById(R.id.months_days_date_picker);
        // Only the day wheel moves; the full date is read back from the picker before saving, so
        // the expected value keeps whatever time the picker held.
        days.setCurrentItem(days.getCurrentItem() + 2);
        Date date = ((DateTimePicker) detail.findViewById(R.id.date_picker_schedule)).getCurrentDate();
        detail.findViewById(R.id.schedule_button_schedule_fragment).performClick();
        // scheduledDate fetches and parses the server's date on each poll, so the wait ends once
        // the server agrees with the picker.
        assertTrue(AndroidHost.runUntil(() -> date.equals(scheduledDate(session)), 5000));
        detail.onBackPressed();
        // Leaving the detail screen after the change must report RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The same history activity is reused, and its first scheduled row is still this post.
        Activity again = open(history);
        assertTrue(AndroidHost.runUntil(() -> again.findViewById(R.id.post_detail_remove).isShown(), 5000));
        again.findViewById(R.id.post_detail_remove).performClick();
        assertTrue(AndroidHost.runUntil(again::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // After deletion the post stays in the posts array with status DELETED.
        assertEquals("DELETED", PostSteps.posts(session).getJSONArray("posts").getJSONObject(0).getString("status"));
    }

    /** Taps the first row of the scheduled tab and returns the detail screen it opens. */
    private static Activity open(PostsHistoryActivity history) {
        // Pager fragments are found by the tag android:switcher:<pager id>:<position>, the pattern
        // FragmentPagerAdapter uses, so SCHEDULED_POSTS must be the scheduled tab's position.
        ListView list = ((ListFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_posts_view_pager + ":" + PostsHistoryActivity.SCHEDULED_POSTS)).getListView();
        // The row view is built with getView and passed to performItemClick with position and id
        // 0, which calls the list's item click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = AndroidHost.next(2000);
        assertTrue(detail instanceof PostDetailActivity);
        return detail;
    }

    /**
     * Reads the first scheduled post from the server and parses its date in the form yyyy-MM-dd
     * HH:mm:ss with a zone offset; any JSON or parse failure is rethrown unchecked so the method
     * can be called inside the wait lambda.
     */
    private static Date scheduledDate(String[] session) {
        try {
            JSONObject post = PostSteps.posts(session).getJSONArray("scheduled_posts").getJSONObject(0);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(post.getString("date"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
