package com.obvara.android.obvara;

import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 rules: which accounts a post goes to (Pinterest needs a photo, LinkedIn stops a text over 700 characters). */
@RunWith(RobolectricTestRunner.class)
public class PostAccountsRulesTest {

    @Test
    public void accountsThatCannotTakeThePostAreLeftOutOrStopIt() throws Exception {
        String[] session = AndroidHost.signIn("rules-accounts@example.com");
        AndroidHost.addAccount(session, "facebook");
        AndroidHost.addAccount(session, "linkedin");
        AndroidHost.addAccount(session, "pinterest");
        AndroidHost.launchApp();
        ObvaraMainActivity main = (ObvaraMainActivity) AndroidHost.next(5000);
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 3, 15000));
        AndroidHost.run(500);
        EditText text = (EditText) main.findViewById(R.id.postEditText);

        char[] tooLong = new char[701];
        Arrays.fill(tooLong, 'a');
        text.setText(new String(tooLong));
        main.onSchedulePostNow();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.linkedin_text_limit)));
        AndroidHost.run(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        text.setText("Open day at the bakery");
        assertEquals(2, UserProfileManager.getInstance(main).getCurrentProfile().getActiveAccountsForThisPost());
        main.onSchedulePostNow();
        AndroidHost.next(3000);
        JSONArray networks = PostSteps.onlyPost(session).getJSONArray("networks");
        assertEquals(2, networks.length());
        String kinds = networks.getJSONObject(0).getString("networkId") + " " + networks.getJSONObject(1).getString("networkId");
        assertTrue(kinds, kinds.contains("facebook") && kinds.contains("linkedin"));
    }
}
