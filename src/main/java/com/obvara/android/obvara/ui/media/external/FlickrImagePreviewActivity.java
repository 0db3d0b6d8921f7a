/*
 * Preview screen for a Flickr image media object passed in the launching intent under
 * "mitoMediaObject". onCreate reads the object's title extra and URL and shows them. It then shows
 * or hides the use and remove buttons from the CAN_ADD_MEDIA and CAN_REMOVE_MEDIA extras, and when
 * neither is set it hides the header as well. Pressing a button returns the launching intent with
 * ADD_MEDIA_OBJECT_RESULT or DELETE_MEDIA_OBJECT_RESULT as the result code and closes the screen.
 * Without the object, the activity finishes at once.
 */
package com.obvara.android.obvara.ui.media.external;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ui.media.IntentMediaBuilder;
import com.obvara.android.mito.MitoFragmentActivity;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.util.images.media.ImageLoader;

public class FlickrImagePreviewActivity extends MitoFragmentActivity {
	private TextView titleFRPreview, btnCancel, btnUse;
	private String titleFR, imgFR;
	private ImageView imageFRPreview;
	/**
	 * Created in onCreate before showDetailFlickr runs, since that method uses it to load the
	 * image.
	 */
	public ImageLoader imageLoader;
	/**
	 * Kept so the button handlers can return this same intent, media object included, as the
	 * result data.
	 */
	private Intent intent;
	private MitoMediaObject mediaObject;


	@Override
	public String getScreenName(){
		return "flickr_preview";
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flickr_preview_activity);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated

		// Screens under both limits are forced into landscape; for example, 240x320 qualifies, but
		// 240x400 does not, because 400 is not below 340.
		if (width < 300 && height < 340) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}

		intent = getIntent();

		if (intent != null && intent.hasExtra("mitoMediaObject")) {

			mediaObject = (MitoMediaObject) intent.getParcelableExtra("mitoMediaObject");

			// A missing title leaves titleFR null, and showDetailFlickr then skips making the
			// title view visible.
			titleFR = (String) mediaObject.getExtra().get("title");
			imgFR = mediaObject.getUrl();

			imageLoader = new ImageLoader(getApplicationContext());

			// Must follow the imageLoader assignment above.
			showDetailFlickr();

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

			if (!intent.getBooleanExtra(IntentMediaBuilder.CAN_REMOVE_MEDIA, false) && !intent.getBooleanExtra(IntentMediaBuilder.CAN_ADD_MEDIA, false)) {
				((RelativeLayout) findViewById(R.id.headerLayout)).setVisibility(View.GONE);
			}
		} else {
			finish();
		}
	}

	private void hideRemoveButton() {
		btnCancel = (TextView) findViewById(R.id.remove_flickr_media_button);
		btnCancel.setVisibility(View.GONE);

	}

	private void loadRemoveButton() {
		btnCancel = (TextView) findViewById(R.id.remove_flickr_media_button);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The launching intent goes back unchanged, so the caller receives the media
				// object together with the result code.
				setResult(IntentMediaBuilder.DELETE_MEDIA_OBJECT_RESULT, intent);
				finish();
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
		btnUse.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setResult(IntentMediaBuilder.ADD_MEDIA_OBJECT_RESULT, intent);
				finish();
			}
		});
	}

	private void showDetailFlickr() {
		titleFRPreview = (TextView)findViewById(R.id.titleFR);
		imageFRPreview = (ImageView)findViewById(R.id.imageFR);

		titleFRPreview.setText(titleFR);
		if (titleFR != null && titleFR.length() > 0) {
			titleFRPreview.setVisibility(View.VISIBLE);
		}

		// Any failure while loading, such as a null URL, is logged and reported rather than
		// closing the screen, and the image view keeps the visibility set by the layout.
		try {
			// load the medium-size variant instead of the large one
			String imgFRmed = imgFR.replace("_b.jpg", ".jpg");
			imageLoader.DisplayImage(imgFRmed, imageFRPreview);
			imageFRPreview.setVisibility(View.VISIBLE);
		}
		catch(Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
		}

	}

}
