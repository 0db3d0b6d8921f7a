/*
 * Signs in with LinkedIn and Pinterest accounts and long-presses the camera button. It acts as the
 * camera by writing a JPEG to the capture intent's output path and returning RESULT_OK. It then
 * posts and checks both the draft's media and the server's record of the post.
 */
package com.obvara.android.obvara.customposts.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.post.PostObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo taken with the camera (long press) is attached, uploaded and posted with the post, Pinterest included. */
@RunWith(RobolectricTestRunner.class)
public class AttachMediaTest {

    @Test
    public void cameraPhotoIsUploadedAndPosted() throws Exception {
        String[] session = AndroidHost.signIn("camera@example.com");
        AndroidHost.addAccount(session, "linkedin");
        AndroidHost.addAccount(session, "pinterest");
        // The count 2 matches the two accounts just added.
        Activity main = PostSteps.openMain(session, 2);
        AndroidHost.run(500);

        main.findViewById(R.id.buttonShowCamera).performLongClick();
        // Robolectric records the started intent instead of opening a camera app, so the test
        // reads it back here.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 JPEG at quality 90 to the path the app chose, which is where the app then
        // looks for the photo.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Data is null because the photo's location travels through EXTRA_OUTPUT, not through the
        // result intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AndroidHost.run(300);
        MediaObject photo = PostObject.getInstance(main).getMediaObjects().get(0);
        assertEquals(MediaObject.MediaType.LOCAL_PHOTO, photo.getType());
        assertEquals(output.getPath(), photo.getUrl());
        assertTrue(main.findViewById(R.id.buttonShowCamera).isSelected());

        PostSteps.post(main, "A photo");
        Activity posting = AndroidHost.next(2000);
        assertTrue(posting instanceof ObvaraPostActivity);
        // The posting activity finishes by itself; this waits up to 20 s for that.
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.POSTED_OK, shadowOf(posting).getResultCode());
        JSONObject post = PostSteps.onlyPost(session);
        assertEquals("PUBLISHED", post.getString("status"));
        // Two networks: LinkedIn and Pinterest.
        assertEquals(2, post.getJSONArray("networks").length());
        assertTrue(post.getBoolean("has_photo"));
        // Element 0 of call's result is the HTTP status; a 200 on the media link shows the upload
        // reached the server.
        assertEquals("200", AndroidHost.call("GET", post.getJSONArray("media").getJSONObject(0).getString("link"), null, null)[0]);
    }
}
