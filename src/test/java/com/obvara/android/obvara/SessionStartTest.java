package com.obvara.android.obvara;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1 for a logged-in user: the launcher restores the session and opens the main screen with the server's accounts. */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {

    @Test
    public void restoredSessionOpensTheMainScreenWithOnePagePerAccount() throws Exception {
        String[] session = AndroidHost.signIn("start@example.com");
        AndroidHost.addAccount(session, "googleplus");
        AndroidHost.addAccount(session, "pinterest");
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        assertTrue(main instanceof ObvaraMainActivity);
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 2, 15000));

        ((EditText) main.findViewById(R.id.postEditText)).setText("Hello everyone");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        AndroidHost.runUntil(() -> pager.getAdapter().getCount() == 3, 5000);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
