/*
 * Schedules a post one day ahead through the date picker and follows it to the server. The
 * schedule button is tapped twice quickly. A single posting screen titled scheduling is expected
 * to finish with SCHEDULED and start nothing after it. The main screen's scheduled counter should
 * then read 1, and the server should hold one scheduled post with the picked date and text.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.widgets.datetimepicker.DateTimePicker;
import com.obvara.android.obvara.widgets.datetimepicker.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post button's "schedule" choice and a date one day on put a scheduled post on the server. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePostTest {

    @Test
    public void pickedDateSchedulesThePost() throws Exception {
        String[] session = AndroidHost.signIn("schedule@example.com");
        AndroidHost.addAccount(session, "twitter");
        Activity main = PostSteps.openMain(session, 1);

        PostSteps.post(main, "See you tomorrow", R.id.schedule_button);
        AndroidHost.run(500);
        WheelView days = (WheelView) main.findViewById(R.id.months_days_date_picker);
        // Moves the day wheel one item on. The date is read back from the picker rather than
        // computed, so the test doesn't depend on month ends.
        days.setCurrentItem(days.getCurrentItem() + 1);
        Date date = ((DateTimePicker) main.findViewById(R.id.date_picker_schedule)).getCurrentDate();
        // A quick second tap schedules nothing more.
        main.findViewById(R.id.schedule_button_schedule_fragment).performClick();
        // The second tap comes before the app is run, which is what makes it quick.
        main.findViewById(R.id.schedule_button_schedule_fragment).performClick();
        Activity posting = AndroidHost.next(3000);
        assertTrue(posting instanceof ObvaraPostActivity);
        assertEquals(posting.getString(R.string.scheduling), ((TextView) posting.findViewById(R.id.posting_title)).getText().toString());
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.SCHEDULED, shadowOf(posting).getResultCode());
        // Nothing more started after the posting screen shows the second tap opened no second
        // posting.
        assertNull(shadowOf(posting.getApplication()).getNextStartedActivity());
        shadowOf(main).receiveResult(posting.getIntent(), ObvaraPostActivity.Result.SCHEDULED, null);
        // The counter lives in the default post fragment and is read after the result is handed
        // back.
        TextView counter = (TextView) ((ObvaraMainActivity) main).getDefaultPostFragment().getView().findViewById(R.id.scheduled_counter_label);
        assertEquals("1", counter.getText().toString());

        JSONArray scheduled = PostSteps.posts(session).getJSONArray("scheduled_posts");
        assertEquals(1, scheduled.length());
        JSONObject post = scheduled.getJSONObject(0);
        assertEquals("SCHEDULED", post.getString("status"));
        // The date is parsed with the same pattern, including the zone offset, that PostSteps
        // writes, so equal Date values mean the same instant whatever the device's zone.
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).parse(post.getString("date")));
        assertEquals("See you tomorrow", post.getJSONArray("networks").getJSONObject(0).getString("message"));
    }
}
