/*
 * Signs in without adding accounts, launches the app, taps the drawer's feedback row and checks
 * that the FAQ activity it opens finishes on back.
 */
package com.obvara.android.obvara.drawer;

import android.app.Activity;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.FAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The drawer's feedback row opens the help screen, and back closes it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackRowOpensTheHelpScreen() throws Exception {
        AndroidHost.signIn("feedback@example.com");
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);

        main.findViewById(R.id.feedback_row).performClick();
        Activity faq = AndroidHost.next(2000);
        assertTrue(faq instanceof FAQActivity);
        faq.onBackPressed();
        // isFinishing is true as soon as back has run, without waiting for the activity to be
        // destroyed.
        assertTrue(faq.isFinishing());
    }
}
