/*
 * Turns a post's stored media JSON into a MediaObject and opens the detail screen for it. The
 * JSON's "type" field picks one of four branches: Flickr photo, local video, embedded YouTube
 * video or Grooveshark song. Each branch fills a matching result holder from the "raw" object or
 * from top-level fields. The finished object goes to IntentMediaBuilder, and the activity starts
 * with a slide-in animation only when an intent comes back.
 */
package com.obvara.android.obvara.util;

import android.app.Activity;
import android.content.Intent;

import com.obvara.android.obvara.media.IntentMediaBuilder;
import com.obvara.android.obvara.model.search.FlickrResultHolder;
import com.obvara.android.obvara.model.search.GroovesharkResultHolder;
import com.obvara.android.obvara.model.search.YouTubeResultHolder;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import org.json.JSONObject;

public class PostDetailMediaPreviewUtils {
    public static final String PHOTO = "photo";
    public static final String VIDEO = "video";
    public static final String SONG = "song";
    public static final String TITLE = "title";
    public static final String YOUTUBE_VIDEO = "youtube_video";

    /**
     * Every field is read with opt* getters, so a missing key yields an empty string or null
     * instead of an exception.
     */
    public static void previewMedia(final Activity context, final JSONObject orgData){
        final String type = orgData.optString("type");
        final JSONObject raw = orgData.optJSONObject("raw");
        final String link = orgData.optString("link");

        final MediaObject mediaObject;
        // optString returns "" for a missing "type", so the switch never receives null; an empty
        // or unknown type goes to the default branch.
        switch (type) {
            case PHOTO:
                FlickrResultHolder resultHolder;
                // With "raw", the holder's id is the Flickr photo id, and its link is then
                // overwritten with the full picture URL. Without it, the post link stands in for
                // the id, the link and the picture.
                if(raw != null) {
                    String id = raw.optString("photoid");
                    resultHolder = new FlickrResultHolder(id, link);
                    String title = raw.optString("title");
                    String picUrl = raw.optString("picture");
                    String smallPicUrl = raw.optString("picture_s");
                    resultHolder.setTitle(title);
                    resultHolder.setLink(picUrl);
                    resultHolder.setPictureUri(picUrl);
                    resultHolder.setSmallPictureUri(smallPicUrl);
                }else{
                    resultHolder = new FlickrResultHolder(link, link);
                    resultHolder.setPictureUri(link);
                    resultHolder.setLink(link);
                }
                mediaObject = MediaObject.makeInternetMediaObject(resultHolder);
                break;
            case VIDEO:
                mediaObject = MediaObject.makeLocalMediaObject(MediaObject.MediaType.LOCAL_VIDEO,link);
                break;
            case YOUTUBE_VIDEO:
                String id = link.replace("http://www.youtube.com/watch?v=","");
                YouTubeResultHolder holder = new YouTubeResultHolder(id, link);
                // Title and description stay null unless both "raw" and its "extra" object exist.
                // The holder's description takes the extra's "description" field.
                String title = null;
                String embedVid = null;
                if(raw != null) {
                    JSONObject extra = raw.optJSONObject("extra");
                    if(extra != null) {
                        title = extra.optString("title");
                        embedVid = extra.optString("description");
                    }
                }
                holder.setEmbed(true);
                holder.setTitle(title);
                holder.setDescription(embedVid);
                holder.setThumbnailUrl(orgData.optString("preview_img"));
                mediaObject = MediaObject.makeInternetMediaObject(holder);
                break;
            case SONG:
                // The song id defaults to "" when absent, and the song name falls back to the
                // album name when "title" is missing, e.g. album "Blue" with no title gives song
                // "Blue".
                String songID = orgData.optString("songID","");
                GroovesharkResultHolder groovesharkResultHolder = new GroovesharkResultHolder(songID,link);
                String album = orgData.optString("album");
                String song = orgData.optString("title", album);
                String coverUri = orgData.optString("cover");
                String albumID = orgData.optString("AlbumID");
                groovesharkResultHolder.setCoverUri(coverUri);
                groovesharkResultHolder.setAlbumID(albumID);
                groovesharkResultHolder.setArtistName(orgData.optString("artist"));
                groovesharkResultHolder.setSongName(song);
                groovesharkResultHolder.setAlbumName(album);
                mediaObject = MediaObject.makeInternetMediaObject(groovesharkResultHolder);
                break;
            // Unknown types pass null to the intent builder, and the result is then checked for
            // null.
            default:
                mediaObject = null;
        }

        Intent i = IntentMediaBuilder.buildDetailIntent(context, mediaObject , false , false);
        // The activity and animation run only when the builder returns an intent.
        if(i != null) {
            context.startActivity(i);
            MitoAnimationHelper.slideInFromBottom(context);
        }


    }
}
