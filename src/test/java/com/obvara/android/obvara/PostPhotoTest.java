package com.obvara.android.obvara;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvara.android.obvara.post.ObvaraPostActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 with a camera photo: the photo is uploaded, then the post carrying it goes out to every account. */
@RunWith(RobolectricTestRunner.class)
public class PostPhotoTest {

    @Test
    public void cameraPhotoIsUploadedAndPostedWithTheText() throws Exception {
        String[] session = AndroidHost.signIn("photo@example.com");
        AndroidHost.addAccount(session, "twitter");
        AndroidHost.addAccount(session, "pinterest");
        Activity main = PostSteps.openMain(session, 2);

        main.findViewById(R.id.buttonShowCamera).performLongClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        PostSteps.post(main, "A photo");
        Activity posting = AndroidHost.next(2000);
        assertTrue(posting instanceof ObvaraPostActivity);
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        assertEquals(ObvaraPostActivity.Result.POSTED_OK, shadowOf(posting).getResultCode());

        JSONObject post = PostSteps.posts(session).getJSONArray("posts").getJSONObject(0);
        assertEquals("PUBLISHED", post.getString("status"));
        assertEquals(2, post.getJSONArray("networks").length());
        assertTrue(post.getBoolean("has_photo"));
    }
}
