/*
 * Shares a text holding a youtu.be link into the launcher and waits for the main screen to load
 * the profile. It then checks the draft, posts at once and reads the single post back from the
 * server. The share helper is also used by ShortcutRulesTest.
 */
package com.obvara.android.obvara;

import android.content.Intent;
import android.widget.EditText;

import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A youtu.be link shared from another app becomes the draft's YouTube video, which the server then posts. */
@RunWith(RobolectricTestRunner.class)
public class ShareFromAppTest {

    @Test
    public void sharedYouTubeLinkIsPostedAsAVideo() throws Exception {
        String[] session = AndroidHost.signIn("share@example.com");
        AndroidHost.addAccount(session, "linkedin");
        // An older draft text, so that the empty text checked below shows the share replaced the
        // draft.
        PostObject.getInstance(RuntimeEnvironment.getApplication()).setDefaultText("An older draft");
        ObvaraMainActivity main = (ObvaraMainActivity) share("text/plain", "Great loaf https://youtu.be/aB3xK9pQ1zE");
        assertTrue(AndroidHost.runUntil(() -> UserProfileManager.getInstance(main).getCurrentProfile() != null
                && UserProfileManager.getInstance(main).getCurrentProfile().getProfileAccountsSize() == 1, 15000));

        PostObject draft = PostObject.getInstance(main);
        assertEquals("", draft.getDefaultText());
        assertEquals(1, draft.getMediaObjects().size());
        assertEquals(MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO, draft.getMediaObjects().get(0).getType());
        assertTrue(main.findViewById(R.id.buttonShowSearch).isSelected());

        main.onSchedulePostNow();
        AndroidHost.next(3000);
        JSONObject post = PostSteps.onlyPost(session);
        assertTrue(post.getBoolean("has_youtube_video"));
        // The short link's video id is rewritten into a youtube.com watch URL on the posted media.
        assertEquals("http://www.youtube.com/watch?v=aB3xK9pQ1zE", post.getJSONArray("media").getJSONObject(0).getString("link"));
    }

    /** Starts the launcher the way Android does for a share from another app, then opens what it hands over to. */
    static android.app.Activity share(String type, String text) {
        // Explicit component: the intent goes to SplashActivity by class name, with the caller's
        // MIME type and the shared text as EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        AndroidHost.launch(intent);
        // Whatever next returns within 5 s, possibly null; callers test it with instanceof, which
        // is false for null.
        return AndroidHost.next(5000);
    }
}
