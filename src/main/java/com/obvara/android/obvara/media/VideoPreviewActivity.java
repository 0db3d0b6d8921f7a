/*
 * Shows a preview of a local or internet video opened by an intent from IntentMediaBuilder. It
 * reads the parcelled MediaObject, plays it in a VideoView with standard controls, and shows the
 * add and remove buttons according to the intent's flags. Playback starts only once the player
 * reports it is prepared, and that same callback dismisses the loading indicator shown for
 * internet videos. Tapping a button finishes with ADD_MEDIA_OBJECT_RESULT or
 * DELETE_MEDIA_OBJECT_RESULT and hands back the original intent, so the caller receives the same
 * MediaObject.
 */
package com.obvara.android.obvara.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.MediaObject;

public class VideoPreviewActivity extends MitoActionBarActivity {

    private VideoView videoPreview;
    private TextView btnCancel;
    private TextView btnUse;
    private MediaObject mediaObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview_activity);

        // The display size in pixels decides the orientation before any media is loaded.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Both dimensions must be small: a 240x320 display forces landscape, while 280x400 leaves
        // the orientation alone.
        if (width < 300 && height < 340) {
            // force landscape mode for very small resolution
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Intent intent = getIntent();
        // Without the media object there is nothing to show, so the screen closes at once.
        if (intent != null && intent.hasExtra("mitoMediaObject")) {
            mediaObject = intent.getParcelableExtra("mitoMediaObject");

            String path = mediaObject.getUrl();

            videoPreview = (VideoView)findViewById(R.id.videoPreview);

            // Other media types leave the VideoView untouched, although the buttons below are
            // still set up.
            if (MediaObject.MediaType.LOCAL_VIDEO == mediaObject.getType() || MediaObject.MediaType.INTERNET_VIDEO == mediaObject.getType()) {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoPreview);

                videoPreview.setVisibility(View.VISIBLE);
                videoPreview.setVideoPath(path);
                videoPreview.setBackgroundColor(Color.TRANSPARENT);

                if (MediaObject.MediaType.INTERNET_VIDEO == mediaObject.getType()) {
                    // show loading indicator if get internet video
                    activityIndicator.setCancelable(true);
                    activityIndicator.show();
                }

                // The listener field is already assigned at this point, because field initializers
                // run before onCreate.
                videoPreview.setMediaController(mediaController);
                videoPreview.setOnPreparedListener(onPreparedListener);
            }

            // Each button's visibility follows its own flag, and a missing extra counts as false,
            // which hides the button.
            if (intent.getBooleanExtra(IntentMediaBuilder.CAN_REMOVE_MEDIA, false)) {
                loadRemoveButton();
            } else {
                hideRemoveButton();
            }

            if (intent.getBooleanExtra(IntentMediaBuilder.CAN_ADD_MEDIA, false)) {
                loadUseButton();
            } else {
                hideUseButton();
            }

        } else {
            finishWithSlide();
        }
    }

    private void hideRemoveButton() {
        btnCancel = (TextView)findViewById(R.id.remove_local_media_button);
        btnCancel.setVisibility(View.GONE);
    }

    private void loadRemoveButton() {
        // user can remove media
        btnCancel = (TextView)findViewById(R.id.remove_local_media_button);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning getIntent() gives the caller the same extras, including
                // mitoMediaObject, so it knows which object to delete.
                setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, getIntent());
                finishWithSlide();
            }
        });
    }

    private void hideUseButton() {
        // user can't attach media to the post
        btnUse = (TextView)findViewById(R.id.use_local_media_button);
        btnUse.setVisibility(View.GONE);
    }

    private void loadUseButton() {
        // user can attach media to the post
        btnUse = (TextView)findViewById(R.id.use_local_media_button);
        btnUse.setVisibility(View.VISIBLE);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add result likewise carries the original intent, so the caller can attach
                // the same object it sent.
                setResult(IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT, getIntent());
                finishWithSlide();
            }
        });
    }

    /**
     * Hides the indicator in every case, including local videos where it was never shown, then
     * focuses the view and starts playback.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            activityIndicator.hide();
            videoPreview.setBackgroundColor(Color.TRANSPARENT);
            videoPreview.setDrawingCacheEnabled(true);
            videoPreview.requestFocus();
            videoPreview.start();
        }
    };
}
