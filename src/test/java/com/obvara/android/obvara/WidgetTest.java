package com.obvara.android.obvara;

import android.app.Activity;
import android.content.Intent;

import com.obvara.android.obvara.media.local.ImageGalleryActivity;
import com.obvara.android.obvara.post.PostObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The widget's take-picture shortcut opens a fresh draft on the main screen and goes on to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void takePictureShortcutOpensTheGalleryOnAFreshDraft() throws Exception {
        String[] session = AndroidHost.signIn("widget@example.com");
        AndroidHost.addAccount(session, "linkedin");
        PostObject.getInstance(RuntimeEnvironment.getApplication()).setDefaultText("An older draft");
        AndroidHost.launch(widget("takePicture"));
        Activity main = AndroidHost.next(5000);
        assertTrue(main instanceof ObvaraMainActivity);
        assertTrue(PostObject.getInstance(main).isEmpty());
        assertTrue(AndroidHost.next(15000) instanceof ImageGalleryActivity);
    }

    /** Starts the launcher as a home-screen widget shortcut does. */
    static Intent widget(String action) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName())
                .putExtra("widgetAction", action);
    }
}
