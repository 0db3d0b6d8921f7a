/*
 * Nine posts are scheduled, the app opens, and then a tenth is added on the server. The app's
 * loaded plan therefore still sees room. The server refuses the new post: its message should show
 * as a toast, with the errors title and the retry header. After one scheduled post is deleted on
 * the server, retry on the same screen should finish with SCHEDULED. Ten scheduled posts should
 * then remain, one of them the new text.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obvara.android.obvara.post.ObvaraPostActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Error answer: the server refuses the post with [{message}]; the message shows, and a retry goes through once room is made. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRejectedTest {

    @Test
    public void refusedUploadShowsTheServerMessageAndRetries() throws Exception {
        String[] session = AndroidHost.signIn("rejected@example.com");
        AndroidHost.addAccount(session, "twitter");
        // Nine plus the one added after loading makes ten, the limit the toast names.
        PostSteps.scheduleElsewhere(session, "twitter", 9);
        Activity main = PostSteps.openMain(session, 1);
        // Another device takes the last free place after the app loaded the plan.
        PostSteps.scheduleElsewhere(session, "twitter", 1);

        PostSteps.post(main, "Maybe later", R.id.schedule_button);
        AndroidHost.run(500);
        main.findViewById(R.id.schedule_button_schedule_fragment).performClick();
        Activity posting = AndroidHost.next(3000);
        TextView title = (TextView) posting.findViewById(R.id.posting_title);
        assertTrue(AndroidHost.runUntil(() -> title.getText().toString().equals(posting.getString(R.string.errors)), 10000));
        assertEquals("Your plan allows 10 scheduled posts", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, posting.findViewById(R.id.headerRetry).getVisibility());

        JSONArray scheduled = PostSteps.posts(session).getJSONArray("scheduled_posts");
        // Deleting any one of the ten frees a place: 10 − 1 + 1 retried = 10.
        AndroidHost.call("DELETE", PostSteps.group(session) + "/post/" + scheduled.getJSONObject(0).getString("post_id"), session[1], null);
        posting.findViewById(R.id.retryPost).performClick();
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 10000));
        assertEquals(ObvaraPostActivity.Result.SCHEDULED, shadowOf(posting).getResultCode());
        scheduled = PostSteps.posts(session).getJSONArray("scheduled_posts");
        assertEquals(10, scheduled.length());
        // The new post's position in the list isn't checked, so its text is searched in the
        // serialized array.
        assertTrue(scheduled.toString().contains("\"message\":\"Maybe later\""));
    }
}
