package com.obvara.android.obvara.media.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.helpers.ImageHelper;
import com.obvara.android.obvara.media.IntentMediaBuilder;

/**
 * Shows a local photo attached to the post (the intent data is its file URI). When removing is
 * allowed, the remove button returns DELETE_MEDIA_OBJECT_RESULT with the launching intent, which
 * carries the media object to remove.
 */
public class LocalImagePreviewActivity extends MitoActionBarActivity {

    private static final int MAX_SIDE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_preview);

        String path = getIntent().getData().getPath();
        ImageView imageView = (ImageView) findViewById(R.id.local_image_preview);
        imageView.setImageBitmap(decode(path));
        imageView.setRotation(ImageHelper.getBitmapRotation(path));

        View removeButton = findViewById(R.id.remove_local_media_button);
        if (getIntent().getBooleanExtra(IntentMediaBuilder.CAN_REMOVE_MEDIA, false)) {
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, getIntent());
                    finishWithSlideFromTop();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file scaled down by a power of two until both sides fit MAX_SIDE.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onBackPressed() {
        finishWithSlideFromTop();
    }

    @Override
    public String getScreenName() {
        return "local_image_preview";
    }
}
