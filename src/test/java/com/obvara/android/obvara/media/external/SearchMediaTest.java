/*
 * Drives an online image search from the main screen. A signed-in session with one added account
 * opens the search activity, and a query typed with Enter fills a results grid. A tap on the
 * single result opens a preview whose use button hands the image back. Each result is passed on by
 * hand through the shadow's receiveResult. The test then checks that the post refuses a second
 * media item, and that the search button, once an image is attached, opens a preview that removes
 * it.
 */
package com.obvara.android.obvara.media.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image found by the online search is attached after its preview; one media item at most; the preview removes it. */
@RunWith(RobolectricTestRunner.class)
public class SearchMediaTest {

    @Test
    public void imageFoundOnlineIsAttachedThenRemovedFromItsPreview() throws Exception {
        String[] session = AndroidHost.signIn("search@example.com");
        AndroidHost.addAccount(session, "linkedin");
        Activity main = PostSteps.openMain(session, 1);
        AndroidHost.run(500);

        main.findViewById(R.id.buttonShowSearch).performClick();
        Activity search = AndroidHost.next(2000);
        assertTrue(search instanceof SearchMediaActivity);
        // Switches the search to images before typing, so the query below goes to the image
        // results.
        search.findViewById(R.id.search_media_images_button).performClick();
        AndroidHost.run(300);
        EditText text = (EditText) search.findViewById(R.id.search_media_edit_text);
        text.setText("bread");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A one-slot array lets the lambda below store the grid it found, since a lambda can only
        // capture effectively final locals.
        GridView[] grid = new GridView[1];
        // The condition holds only when some pager page's grid has data and shows exactly one
        // child view, so the query must yield a single image within the 10000 limit passed to
        // runUntil.
        assertTrue(AndroidHost.runUntil(() -> (grid[0] = visibleGrid(search)) != null && grid[0].getChildCount() == 1, 10000));
        grid[0].getChildAt(0).findViewById(R.id.content_preview_media).performClick();
        Activity preview = AndroidHost.next(2000);
        assertTrue(preview instanceof InternetImagePreviewActivity);
        preview.findViewById(R.id.use_flickr_media_button).performClick();
        // Hands the preview's result code and intent to the search activity, which then finishes,
        // as the isFinishing check asserts.
        shadowOf(search).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        AndroidHost.run(300);
        assertTrue(search.isFinishing());
        // The image is read from index 0 of the post's media list, so an empty list here means the
        // result never reached the post.
        MediaObject image = PostObject.getInstance(main).getMediaObjects().get(0);
        assertEquals(MediaObject.MediaType.INTERNET_PHOTO, image.getType());
        assertEquals("Fresh bread on the table", image.getTitle());

        // A second item can't be added: the camera button explains the limit.
        AndroidHost.run(300);
        // With one media item already on the post, this click shows the limit dialog instead of
        // opening a picker, and getLatestDialog returns that dialog.
        main.findViewById(R.id.buttonShowCamera).performClick();
        AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.title_media_max_cant_dialog), shadowOf(limit).getTitle());

        // The search button now opens the attached image, whose preview removes it.
        limit.dismiss();
        main.findViewById(R.id.buttonShowSearch).performClick();
        // With an image attached, the activity returned here is the preview of that image, and its
        // remove button sets the result that clears the post's media.
        Activity attached = AndroidHost.next(2000);
        attached.findViewById(R.id.remove_flickr_media_button).performClick();
        // Unlike the first result, this one goes to the main activity, which started this preview.
        shadowOf(main).receiveResult(attached.getIntent(), shadowOf(attached).getResultCode(), shadowOf(attached).getResultIntent());
        assertTrue(PostObject.getInstance(main).getMediaObjects().isEmpty());
    }

    /**
     * Returns the grid of the first pager child whose adapter has any items, or null while none
     * has, and runUntil keeps calling it until it is non-null. Each pager child must contain a
     * view with that id, and its adapter must be set.
     */
    private static GridView visibleGrid(Activity search) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) search.findViewById(R.id.search_media_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.local_media_grid_view);
            if (grid.getAdapter().getCount() > 0) {
                return grid;
            }
        }
        return null;
    }
}
