/*
 * Shows a full-size preview of an internet image media object taken from the intent's
 * "mitoMediaObject" extra, with an optional title panel. onCreate may lock very small screens to
 * landscape, then reads the title and URL and loads the image into a NetworkImageView through the
 * shared image loader. The remove and use buttons are shown or hidden from two boolean extras.
 * When neither extra is set, the buttons and the logo are hidden, leaving a view-only screen. The
 * buttons return the launching intent as result data, and the buttons and back all close with
 * slide animations.
 */
package com.obvara.android.obvara.media.external;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoFragmentActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.post.MediaObject;

import org.json.JSONObject;

/**
 * Activity to preview Flickr images.
 */
public class InternetImagePreviewActivity extends MitoFragmentActivity {

    private Intent intent;
    private MediaObject mediaObject;

    private TextView btnCancel;
    private TextView btnUse;

    private String titleFR;
    private String imgFR;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_image_preview_activity);

        // Force certain devices to landscape only
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;
        // Both pixel sizes must be small, e.g. 240x320 is forced to landscape while 320x480 or
        // 240x400 are left alone.
        if (width < 300 && height < 340) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        intent = getIntent();
        if (intent != null && intent.hasExtra("mitoMediaObject")) {
            mediaObject = intent.getParcelableExtra("mitoMediaObject");

            final JSONObject jsonData = mediaObject.getExtra();
            // An absent title gives an empty string, which keeps the title panel at its layout
            // visibility.
            titleFR = jsonData.optString("title");
            imgFR = mediaObject.getUrl();

            // Load the Flickr Image
            showDetailFlickr();

            if (intent.getBooleanExtra("CAN_REMOVE_MEDIA", false)) {
                loadRemoveButton();
            } else {
                hideRemoveButton();
            }

            if (intent.getBooleanExtra("CAN_ADD_MEDIA", false)) {
                loadUseButton();
            } else {
                hideUseButton();
            }
            // Hide the buttons if opened with neither add nor remove allowed,
            // so only the image is shown.
            if (!intent.getBooleanExtra("CAN_REMOVE_MEDIA", false) &&
                    !intent.getBooleanExtra("CAN_ADD_MEDIA", false)){
                hideRemoveButton();
                hideUseButton();
                // hide the branding
                View branding = findViewById(R.id.logo);
                // The logo is hidden only in this view-only case, and it stays visible whenever
                // either button is allowed.
                branding.setVisibility(View.GONE);
            }
        }else{
            finishWithSlide();
        }
    }

    private void hideRemoveButton() {
        btnCancel = (TextView) findViewById(R.id.remove_flickr_media_button);
        btnCancel.setVisibility(View.GONE);
    }

    private void loadRemoveButton() {
        btnCancel = (TextView) findViewById(R.id.remove_flickr_media_button);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, intent);
                // Remove closes with the slide-from-top animation, while use closes with the plain
                // slide.
                finishWithSlideFromTop();
            }
        });
    }

    private void hideUseButton() {
        btnUse = (TextView) findViewById(R.id.use_flickr_media_button);
        btnUse.setVisibility(View.GONE);
    }

    private void loadUseButton() {
        btnUse = (TextView) findViewById(R.id.use_flickr_media_button);
        btnUse.setVisibility(View.VISIBLE);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT, intent);
                finishWithSlide();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void showDetailFlickr() {
        final NetworkImageView imageFRPreview = (NetworkImageView)findViewById(R.id.imageFR);

        if (!TextUtils.isEmpty(titleFR)) {
            final TextView titleFRView = (TextView) findViewById(R.id.titleFR);
            final View descriptionFRView = findViewById(R.id.descriptionLl);

            titleFRView.setText(titleFR);
            // The description container is shown only when there is a title to put in it.
            descriptionFRView.setVisibility(View.VISIBLE);
        }
        // strip the "_b" size suffix from the image url
        try {
            // For example ".../photo_b.jpg" becomes ".../photo.jpg", and a URL without "_b.jpg"
            // passes through unchanged.
            final String imageUrl = imgFR.replace("_b.jpg", ".jpg");
            final ImageLoader imageLoader = ObvaraRequestQueue.getInstance(this).getImageLoader();
            // The listener replaces the default display: it removes the progress view on any
            // response and shows an error drawable when no bitmap came back.
            imageFRPreview.setImageListener(new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(final Bitmap bitmap) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    if (bitmap != null) {
                        imageFRPreview.setImageBitmap(bitmap);
                    } else {
                        imageFRPreview.setImageResource(R.drawable.ic_error_mms_video_overlay);
                    }
                }
            });
            imageFRPreview.setImageUrl(imageUrl, imageLoader);
        } catch (Exception e) {
            // Any exception in this block, such as a null URL reaching replace, is logged and
            // reported to Crashlytics instead of closing the screen.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and sets no result, closing with the same slide-from-top
        // as remove.
        finishWithSlideFromTop();
    }

    @Override
    public String getScreenName() {
        return "flickr_preview";
    }
}
