/*
 * Drives OrganizationSettingsActivity against the server in two visits. The first visit shows
 * group preferences set by a direct PUT and leaves by back without changes; afterwards the group
 * must still hold just two preferences. The second visit drags the first channel row down one row
 * in edit mode, clicks the url shortening switch and leaves by back. The server must then order
 * googleplus before twitter, store use_short_urls as true and keep use_long_tweets false. The
 * helpers user and group fetch the live server state on every call.
 */
package com.obvara.android.obvara.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.UserResponseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group's settings from the server are shown; a dragged channel order and changed switches are pushed, switches on back and only when changed. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationSettingsTest {

    @Test
    public void reorderAndChangedSwitchesReachTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] session = AndroidHost.signIn("organization@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "googleplus");
        // Sets two group preferences; the first visit's checks on the shortener switch and the
        // post button read them back.
        AndroidHost.call("PUT", PostSteps.group(session) + "/preferences", session[1], "preferences=%7B%22use_long_tweets%22%3A%22Bfalse%22%2C%22post_button_action%22%3A%22Spost%22%7D");
        // The user is read after the PUT, so the loaded profile already carries those preferences.
        UserResponseManager.getInstance(app).handleObvaraUserInformationResponse(user(session).toString());

        // Values set on another device are shown; leaving without a change pushes nothing.
        Activity settings = AndroidHost.launch(new Intent(app, OrganizationSettingsActivity.class));
        AndroidHost.run(1000);
        assertFalse(((Checkable) settings.findViewById(R.id.twitter_shortener_switch)).isChecked());
        assertTrue(((Checkable) settings.findViewById(R.id.post_button_setup_post)).isChecked());
        settings.onBackPressed();
        AndroidHost.run(500);
        // The PUT stored two entries, and the count staying at two is how the test tells that
        // leaving unchanged pushed nothing.
        assertEquals(2, group(session).getJSONArray("preferences").length());

        settings = AndroidHost.launch(new Intent(app, OrganizationSettingsActivity.class));
        AndroidHost.run(1000);
        settings.findViewById(R.id.editAction).performClick();
        ViewGroup list = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.channelsList)).getChildAt(0);
        View first = list.getChildAt(0);
        // With h the first row's height, down at h/2 and then move and up at 3h/2 carry the touch
        // from the middle of row one to the middle of row two. For example, h=100 gives 50 then
        // 150, a one-row move that puts googleplus above twitter.
        touch(list, MotionEvent.ACTION_DOWN, first.getHeight() / 2);
        touch(list, MotionEvent.ACTION_MOVE, first.getHeight() * 3 / 2);
        touch(list, MotionEvent.ACTION_UP, first.getHeight() * 3 / 2);
        settings.findViewById(R.id.done).performClick();
        settings.findViewById(R.id.url_shortening_switch).performClick();
        settings.onBackPressed();
        AndroidHost.run(1000);

        JSONObject networks = group(session).getJSONObject("networks");
        assertTrue(networks.getJSONArray("googleplus").getJSONObject(0).getInt("order")
                < networks.getJSONArray("twitter").getJSONObject(0).getInt("order"));
        String preferences = group(session).getJSONArray("preferences").toString();
        assertTrue(preferences.contains("{\"name\":\"use_short_urls\",\"value\":true}"));
        assertTrue(preferences.contains("{\"name\":\"use_long_tweets\",\"value\":false}"));
    }

    /**
     * x is fixed at 10 and each event gets its own down time; only y and the action change between
     * steps.
     */
    private static void touch(View view, int action, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    private static JSONObject user(String[] session) throws Exception {
        return new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
    }

    private static JSONObject group(String[] session) throws Exception {
        return user(session).getJSONArray("groups").getJSONObject(0);
    }
}
