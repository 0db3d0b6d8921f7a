package com.obvara.android.obvara;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.obvara.android.obvara.media.external.SearchMediaActivity;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's rules for widget shortcuts and shares (logged-in only, known actions and types). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutRulesTest {

    @Test
    public void shortcutsAndSharesNeedALoggedInUserAndAKnownActionOrType() throws Exception {
        PostObject draft = PostObject.getInstance(RuntimeEnvironment.getApplication());
        draft.setDefaultText("Keep this");
        // Logged out: neither the widget nor a share reaches the main screen or touches the draft.
        AndroidHost.launch(WidgetTest.widget("compose"));
        assertNull(startedWithin(600));
        assertFalse(AndroidHost.next(3000) instanceof ObvaraMainActivity);
        assertFalse(ShareFromAppTest.share("text/plain", "Hello") instanceof ObvaraMainActivity);
        assertEquals("Keep this", draft.getDefaultText());

        AndroidHost.addAccount(AndroidHost.signIn("rules@example.com"), "linkedin");
        // An unknown widget action is a normal start: the usual delay, and the draft stays.
        AndroidHost.launch(WidgetTest.widget("share"));
        assertNull(startedWithin(600));
        assertTrue(AndroidHost.next(3000) instanceof ObvaraMainActivity);
        assertEquals("Keep this", draft.getDefaultText());
        // The search shortcut hands over after 500 ms, drops the draft and opens the media search.
        AndroidHost.launch(WidgetTest.widget("search"));
        Intent main = startedWithin(600);
        assertEquals(ObvaraMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(draft.isEmpty());
        AndroidHost.launch(main);
        assertTrue(AndroidHost.next(15000) instanceof SearchMediaActivity);

        // Shared plain text becomes the draft's text.
        Activity shared = ShareFromAppTest.share("text/plain", "Bake with us this weekend");
        assertEquals("Bake with us this weekend", ((EditText) shared.findViewById(R.id.postEditText)).getText().toString());
        // A shared image file replaces the draft with that photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AndroidHost.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
        AndroidHost.next(5000);
        assertEquals("", draft.getDefaultText());
        assertEquals(MediaObject.MediaType.LOCAL_PHOTO, draft.getMediaObjects().get(0).getType());
        assertEquals(photo.getPath(), draft.getMediaObjects().get(0).getUrl());
        // Any other type leaves the draft as it was.
        assertTrue(ShareFromAppTest.share("application/pdf", "A document") instanceof ObvaraMainActivity);
        assertEquals(1, draft.getMediaObjects().size());
        // A shared video is found through the media store and replaces the draft.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        new FileOutputStream(clip).close();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AndroidHost.launch(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://media/external/video/media/5?path=" + Uri.encode(clip.getPath())))
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
        AndroidHost.next(5000);
        assertEquals(MediaObject.MediaType.LOCAL_VIDEO, draft.getMediaObjects().get(0).getType());
        assertEquals(clip.getPath(), draft.getMediaObjects().get(0).getUrl());
    }

    /** The device's media store: a content URI's file path, which this one carries as its "path" parameter. */
    public static class Gallery extends OtherAppsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getQueryParameter("path")});
            return cursor;
        }
    }

    /** Runs the main looper for millis; returns the activity the app started meanwhile, if any. */
    private static Intent startedWithin(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
