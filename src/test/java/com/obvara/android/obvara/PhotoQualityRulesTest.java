package com.obvara.android.obvara;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.obvara.android.obvara.ui.settings.OrganizationSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo quality: a local photo reaches the server at the size the group's photo quality allows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoQualityRulesTest {

    @Test
    public void photoIsUploadedAtTheGroupsQuality() throws Exception {
        String[] session = AndroidHost.signIn("quality@example.com");
        AndroidHost.addAccount(session, "twitter");
        // 8 MP, set on another device: a 2400x1800 photo (4.3 MP) keeps its size.
        AndroidHost.call("PUT", PostSteps.group(session) + "/preferences", session[1],
                "preferences=" + URLEncoder.encode("{\"cam_quality\":\"I8\"}", "UTF-8"));
        Activity main = PostSteps.openMain(session, 1);
        assertEquals("2400x1800", postPhoto(main, session));

        // 2 MP, picked in the settings: the photo is scaled to 1633 wide, about 2 MP at 4:3.
        pickQuality(main, 1);
        assertEquals("1633x1224", postPhoto(main, session));
        // Best, the last row: no size limit.
        pickQuality(main, 6);
        assertEquals("2400x1800", postPhoto(main, session));
    }

    /** Picks the photo quality at the given row in organization settings, as a user does. */
    private static void pickQuality(Activity main, int row) {
        Activity settings = AndroidHost.launch(new Intent(main, OrganizationSettingsActivity.class));
        AndroidHost.run(1000);
        settings.findViewById(R.id.photo_upload_settings).performClick();
        Activity photos = AndroidHost.next(1000);
        ((ListView) photos.findViewById(R.id.photos_settings_listview)).performItemClick(null, row, row);
        photos.onBackPressed();
        shadowOf(settings).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        settings.onBackPressed();
        AndroidHost.run(1000);
    }

    /** Takes a 2400x1800 photo with the camera and posts it; returns the size of the image the server got. */
    private static String postPhoto(Activity main, String[] session) throws Exception {
        main.findViewById(R.id.buttonShowCamera).performLongClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(2400, 1800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        PostSteps.post(main, "A photo");
        Activity posting = AndroidHost.next(2000);
        assertTrue(AndroidHost.runUntil(posting::isFinishing, 20000));
        shadowOf(main).receiveResult(posting.getIntent(), shadowOf(posting).getResultCode(), null);
        String id = PostSteps.posts(session).getJSONArray("posts").getJSONObject(0).getString("post_id");
        JSONObject post = new JSONObject(AndroidHost.call("GET", PostSteps.group(session) + "/post/" + id, session[1], null)[1]);
        BufferedImage uploaded = ImageIO.read(new URL(post.getJSONArray("media").getJSONObject(0).getString("link")));
        return uploaded.getWidth() + "x" + uploaded.getHeight();
    }
}
