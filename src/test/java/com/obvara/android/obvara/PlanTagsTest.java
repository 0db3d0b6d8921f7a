package com.obvara.android.obvara;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvara.android.obvara.helpers.AppHelper;
import com.obvara.android.obvara.helpers.UserResponseManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Push tags: each resume of the main screen tags the device with the current plan; a paid
 * plan (fed in-process, the server only sells nothing) also clears the "reached a limit" mark.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTagsTest {

    @Test
    public void tagsFollowThePlanAndAPaidPlanClearsTheLimitMark() throws Exception {
        String[] session = AndroidHost.signIn("tags@example.com");
        Activity main = PostSteps.openMain(session, 0);
        AppHelper.getInstance(main).setDidReachALimit(true);

        JSONObject tags = resume(main);
        assertEquals("1", tags.getString("plan_is_free"));
        assertEquals("FREE", tags.getString("plan_name"));
        assertEquals("1", tags.getString("did_reach_a_limit"));
        assertEquals(session[0], tags.getString("user_id"));

        JSONObject info = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1]);
        info.getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getJSONObject("billing_plan").put("name", "PRO");
        assertTrue(UserResponseManager.getInstance(main).handleObvaraUserInformationResponse(info.toString()));
        tags = resume(main);
        assertEquals("0", tags.getString("plan_is_free"));
        assertEquals("PRO", tags.getString("plan_name"));
        assertEquals("0", tags.getString("did_reach_a_limit"));
        assertFalse(AppHelper.getInstance(main).didReachALimit());
    }

    /** Pauses and resumes the screen; returns the device's tags as the push service now holds them. */
    private static JSONObject resume(Activity main) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OneSignal");
        return new JSONObject(logs.get(logs.size() - 1).msg.replaceFirst("^Tags: ", ""));
    }
}
