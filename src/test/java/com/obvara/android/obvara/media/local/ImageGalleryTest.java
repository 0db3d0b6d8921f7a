/*
 * Checks that the camera button on the main screen opens the image gallery, which lists the one
 * image served by the Images provider, and that tapping it and closing the contextual bar attaches
 * it to the post as a local photo with its file path.
 */
package com.obvara.android.obvara.media.local;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.OtherAppsProvider;
import com.obvara.android.obvara.MitoMediaActivity;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera button opens the device's images; the one picked is attached to the post as a local photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryTest {

    /** The device's media store with one image. */
    public static class Images extends OtherAppsProvider {
        /**
         * Answers every query, whatever its URI, projection, selection or order, with the same
         * one-row cursor, so the gallery sees exactly one image.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the id and data columns exist, and the row's id 12 is the one the test later
            // passes to performItemClick.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{12L, "/sdcard/DCIM/market.jpg"});
            return cursor;
        }
    }

    @Test
    public void pickedImageIsAttachedAsALocalPhoto() throws Exception {
        String[] session = AndroidHost.signIn("gallery@example.com");
        AndroidHost.addAccount(session, "linkedin");
        // Registers the provider under the media store authority, so the gallery's queries reach
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // The image read permission is granted before the main screen opens, so it is already held
        // when the gallery queries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Activity main = PostSteps.openMain(session, 1);
        AndroidHost.run(500);

        main.findViewById(R.id.buttonShowCamera).performClick();
        Activity gallery = AndroidHost.next(2000);
        assertTrue(gallery instanceof ImageGalleryActivity);
        GridView grid = (GridView) gallery.findViewById(R.id.image_gallery_grid);
        // One child view in the grid means the single cursor row has been bound.
        assertTrue(AndroidHost.runUntil(() -> grid.getChildCount() == 1, 3000));
        // Position 0 and id 12 match the cursor's only row.
        grid.performItemClick(grid.getChildAt(0), 0, 12);
        ((MitoMediaActivity) gallery).closeContextualBar();
        // Closing the contextual bar above ends the selection, and the pause lets the gallery hand
        // the pick back and finish.
        AndroidHost.run(300);
        assertTrue(gallery.isFinishing());
        MediaObject photo = PostObject.getInstance(main).getMediaObjects().get(0);
        assertEquals(MediaObject.MediaType.LOCAL_PHOTO, photo.getType());
        // The photo's URL is the file path from the cursor's data column.
        assertEquals("/sdcard/DCIM/market.jpg", photo.getUrl());
    }
}
