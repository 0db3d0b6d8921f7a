/*
 * Launches the app without openMain, so the post button's help flag is left unset. The first tap
 * is expected to open the how-it-works screen, and the post then goes through the button's dialog.
 * Handing the posting result back should empty the post object and the text field. The server
 * should hold one published post with the text on both networks. Finally a draft is typed and
 * discarded through the dialog shown on back.
 */
package com.obvara.android.obvara;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.ui.postbutton.howitworks.PostButtonHowItWorksActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text typed on the main screen goes out through the post button, and the server holds one done post per account. */
@RunWith(RobolectricTestRunner.class)
public class PostNowTest {

    @Test
    public void postButtonSendsTheTextToEveryAccount() throws Exception {
        String[] session = AndroidHost.signIn("post@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "linkedin");
        AndroidHost.launchApp();
        Activity main = AndroidHost.next(5000);
        // Same wait as openMain: up to 15 seconds for a loaded profile with two accounts.
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 2, 15000));
        EditText text = (EditText) main.findViewById(R.id.postEditText);

        // The first tap only shows how the button works.
        text.setText("Hello everyone");
        // Gives the text change 300 ms to be handled before the tap.
        AndroidHost.run(300);
        main.findViewById(R.id.indicator).performClick();
        Activity howItWorks = AndroidHost.next(2000);
        assertTrue(howItWorks instanceof PostButtonHowItWorksActivity);
        // A height above 0 shows the animation image was laid out.
        assertTrue(howItWorks.findViewById(R.id.animationImage).getHeight() > 0);

        // Sets the text again. This second tap is expected to open the dialog, which PostSteps
        // then answers with post.
        PostSteps.post(main, "Hello everyone");
        Activity posting = AndroidHost.next(2000);
        assertTrue(posting instanceof ObvaraPostActivity);
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.POSTED_OK, shadowOf(posting).getResultCode());
        // Passes the posting screen's intent as the request, with POSTED_OK and no data, as the
        // app would on return.
        shadowOf(main).receiveResult(posting.getIntent(), ObvaraPostActivity.Result.POSTED_OK, null);
        assertTrue(PostObject.getInstance(main).isEmpty());
        assertEquals("", text.getText().toString());

        // Index 0 is the only post on the first page.
        JSONObject post = PostSteps.posts(session).getJSONArray("posts").getJSONObject(0);
        assertEquals("PUBLISHED", post.getString("status"));
        JSONArray networks = post.getJSONArray("networks");
        assertEquals(2, networks.length());
        for (int i = 0; i < 2; i++) {
            assertEquals("Hello everyone", networks.getJSONObject(i).getString("message"));
            assertEquals("PUBLISHED", networks.getJSONObject(i).getString("post_status"));
        }

        // A draft deleted on leaving is gone for the next start.
        text.setText("Draft");
        AndroidHost.run(300);
        main.onBackPressed();
        // Confirms the dialog that back opened. The draft is expected to be gone from the post
        // object after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.run(300);
        assertTrue(PostObject.getInstance(main).isEmpty());
    }
}
