/*
 * Builds the Intent that opens a preview screen for a MediaObject. The target activity is chosen
 * from the media type, and two boolean extras tell the screen whether to offer adding or removing
 * the object. The result codes declared here are the ones VideoPreviewActivity returns from its
 * add and remove buttons.
 */
package com.obvara.android.obvara.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvara.android.obvara.media.external.GroovesharkAudioPreviewActivity;
import com.obvara.android.obvara.media.external.InternetImagePreviewActivity;
import com.obvara.android.obvara.media.external.YouTubeVideoPreviewActivity;
import com.obvara.android.obvara.media.local.LocalImagePreviewActivity;
import com.obvara.android.obvara.post.MediaObject;

public class IntentMediaBuilder {

	public static final int SHOW_MEDIA_DETAIL_REQUEST_CODE = 5;
	
	public static final int DELETE_MEDIA_OBJECT_RESULT = 7;
	
	public static final int ADD_MEDIA_OBJECT_RESULT = 8;
	
	public static final String FILE_SCHEME = "file";
	
	public static final String CAN_REMOVE_MEDIA = "CAN_REMOVE_MEDIA";
	
	public static final String CAN_ADD_MEDIA = "CAN_ADD_MEDIA";
	
	public static Intent buildDetailIntent(Context context, MediaObject mediaObject, boolean canAddFlag, boolean canRemoveFlag) {
		
		// A null object, or one without a type, yields null instead of an intent, so callers must
		// check the return value.
		if (mediaObject == null) {
			return null;
		} else if(mediaObject.getType() == null) {
			return null;
		}
		
		Intent tReturnIntent = new Intent();
		
		if (mediaObject.getType() == MediaObject.MediaType.LOCAL_PHOTO) {
			tReturnIntent.setClass(context, LocalImagePreviewActivity.class);
			
			// Local photos also carry their path as a file-scheme URI in the intent data, while
			// the other types rely only on the parcelled object.
			Uri.Builder tBuilder = new Uri.Builder();
			tBuilder.scheme(FILE_SCHEME);
			tBuilder.path(mediaObject.getUrl());

			tReturnIntent.setData(tBuilder.build());			
		} else if (mediaObject.getType() == MediaObject.MediaType.LOCAL_VIDEO 
						|| mediaObject.getType() == MediaObject.MediaType.INTERNET_VIDEO) {
			tReturnIntent.setClass(context, VideoPreviewActivity.class);
		} else if (mediaObject.getType() == MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO) {
			tReturnIntent.setClass(context, YouTubeVideoPreviewActivity.class);
		} else if (mediaObject.getType() == MediaObject.MediaType.INTERNET_PHOTO) {
			tReturnIntent.setClass(context, InternetImagePreviewActivity.class);
		} else if (mediaObject.getType() == MediaObject.MediaType.INTERNET_SONG) {
            tReturnIntent.setClass(context, GroovesharkAudioPreviewActivity.class);
        }
		
		// canAddFlag wins over canRemoveFlag: with both true the result is add=true and
		// remove=false, so the two extras are never both true, and with both false neither button
		// is offered.
		if (canAddFlag) {
			tReturnIntent.putExtra(CAN_ADD_MEDIA, true);
			tReturnIntent.putExtra(CAN_REMOVE_MEDIA, false);
		} else if (canRemoveFlag) {
			tReturnIntent.putExtra(CAN_ADD_MEDIA, false);
			tReturnIntent.putExtra(CAN_REMOVE_MEDIA, true);
		} else {
			tReturnIntent.putExtra(CAN_ADD_MEDIA, false);
			tReturnIntent.putExtra(CAN_REMOVE_MEDIA, false);
		}
		
		// The whole object travels as a parcelable extra, which the preview screen reads back and
		// hands back inside its result intent.
		tReturnIntent.putExtra("mitoMediaObject", mediaObject);
		
		return tReturnIntent;
	}
}
