/*
 * Describes one piece of media attached to a post: either a file captured by the camera or an item
 * picked from a search result. It carries that item between Android components and out to JSON.
 * Static factories fill the private fields with a fixed type, source and resource for each origin.
 * The Parcel constructor and writeToParcel move the fields in one fixed order, with the extra map
 * carried as a JSON string, and toJSON builds the outgoing form, choosing its keys by
 * isInternetMedia. Each nested enum has constant names, used for parcelling, and a label returned
 * by toString, used in the JSON.
 */
package com.obvara.android.mito.post;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.json.MitoJSONSerializer;
import com.obvara.android.mito.model.search.FlickrSearchResult;
import com.obvara.android.mito.model.search.GroovesharkSearchResult;
import com.obvara.android.mito.model.search.YouTubeSearchResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MitoMediaObject implements Parcelable, MitoJSONSerializer {

    public static final String MITO_MEDIA_OBJECT = "mitoMediaObject";
    public static final String CONTENT_URI = "content_uri";
    /**
     * Numeric ids handed to the MediaType constants; local and internet photos get different ids
     * (1 and 3) even though they share the label "photo", and the same holds for videos (2 and 4).
     */
    public static final int LOCAL_PHOTO_ID = 1;
    public static final int LOCAL_VIDEO_ID = 2;
    public static final int INTERNET_PHOTO_ID = 3;
    public static final int INTERNET_VIDEO_ID = 4;
    public static final int INTERNET_SONG_ID = 5;

    private static final String IMAGE_JPEG = "jpeg";
    private static final String IMAGE_JPG = "jpg";
    private static final String IMAGE_GIF = "gif";
    private static final String IMAGE_PNG = "png";
    private static final String IMAGE_BMP = "bmp";

    private MediaType type;
    private String id;
    private String url;
    private MediaSource source;
    /**
     * Free-form metadata taken from a search result; it stays null for camera items until a parcel
     * round trip, which always rebuilds it as a map, possibly an empty one.
     */
    private HashMap<String, Object> extra;
    private MediaResource resource;

    /**
     * Both id and url take the file's path, so a camera item is identified by where it is stored;
     * extra stays null.
     */
    public static MitoMediaObject localPhotoFromCamera(Uri fileUri) {
        MitoMediaObject mitoMediaObject = new MitoMediaObject();
        mitoMediaObject.setId(fileUri.getPath());
        mitoMediaObject.setType(MediaType.LOCAL_PHOTO);
        mitoMediaObject.setSource(MediaSource.CAMERA);
        mitoMediaObject.setResource(MediaResource.CAMERA_RESOURCE);
        mitoMediaObject.setUrl(fileUri.getPath());
        return mitoMediaObject;
    }

    public static MitoMediaObject localVideoFromCamera(Uri fileUri) {
        MitoMediaObject mitoMediaObject = new MitoMediaObject();
        mitoMediaObject.setId(fileUri.getPath());
        mitoMediaObject.setType(MediaType.LOCAL_VIDEO);
        mitoMediaObject.setSource(MediaSource.CAMERA);
        mitoMediaObject.setResource(MediaResource.CAMERA_RESOURCE);
        mitoMediaObject.setUrl(fileUri.getPath());
        return mitoMediaObject;
    }

    /**
     * Search-based factories take id, url and extra from the result and set type, source and
     * resource to match the kind of result; the source chosen here is what makes isInternetMedia
     * true for all three.
     */
    public static MitoMediaObject flickrImageFromSearch(FlickrSearchResult searchResult) {
        MitoMediaObject mitoMediaObject = new MitoMediaObject();
        mitoMediaObject.setId(searchResult.getId());
        mitoMediaObject.setType(MediaType.INTERNET_PHOTO);
        mitoMediaObject.setSource(MediaSource.FLICKR_SEARCH);
        mitoMediaObject.setResource(MediaResource.FLICKR_RESOURCE);
        mitoMediaObject.setUrl(searchResult.getPictureUri());
        HashMap<String, Object> extra = searchResult.getExtra();
        mitoMediaObject.setExtra(extra);
        return mitoMediaObject;
    }

    public static MitoMediaObject youTubeVideoFromSearch(YouTubeSearchResult searchResult) {
        MitoMediaObject mitoMediaObject = new MitoMediaObject();
        mitoMediaObject.setId(searchResult.getId());
        mitoMediaObject.setType(MediaType.INTERNET_VIDEO);
        mitoMediaObject.setSource(MediaSource.YOUTUBE_SEARCH);
        mitoMediaObject.setResource(MediaResource.YOUTUBE_RESOURCE);
        mitoMediaObject.setUrl(searchResult.getUrl());
        HashMap<String, Object> extra = searchResult.getExtra();
        mitoMediaObject.setExtra(extra);
        return mitoMediaObject;
    }

    public static MitoMediaObject groovesharkSongFromSearch(GroovesharkSearchResult searchResult) {
        MitoMediaObject mitoMediaObject = new MitoMediaObject();
        mitoMediaObject.setId(searchResult.getId());
        mitoMediaObject.setType(MediaType.INTERNET_SONG);
        mitoMediaObject.setSource(MediaSource.GROOVESHARK_SEARCH);
        mitoMediaObject.setResource(MediaResource.GROOVESHAR_RESOURCE);
        mitoMediaObject.setUrl(searchResult.getUrl());
        HashMap<String, Object> extra = searchResult.getExtra();
        mitoMediaObject.setExtra(extra);
        return mitoMediaObject;
    }

    public MediaType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public MediaSource getSource() {
        return source;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }

    public MediaResource getResource() {
        return resource;
    }

    private void setResource(MediaResource resource) {
        this.resource = resource;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setType(MediaType type) {
        this.type = type;
    }

    /**
     * Only url can be changed after construction; the other fields are fixed by the factory or
     * parcel that created the object.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    private void setSource(MediaSource source) {
        this.source = source;
    }

    private void setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the private Parcel constructor, which must read fields in exactly
     * the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MitoMediaObject> CREATOR = new Parcelable.Creator<MitoMediaObject>() {
        public MitoMediaObject createFromParcel(Parcel in) {
            return new MitoMediaObject(in);
        }

        public MitoMediaObject[] newArray(int size) {
            return new MitoMediaObject[size];
        }
    };

    public MitoMediaObject() {
    }

    /**
     * Enums are restored with valueOf, which matches constant names such as LOCAL_PHOTO and not
     * the labels returned by toString; this is why writeToParcel writes name().
     */
    private MitoMediaObject(Parcel in) {
        id = in.readString();
        type = MediaType.valueOf(in.readString());
        url = in.readString();
        source = MediaSource.valueOf(in.readString());
        resource = MediaResource.valueOf(in.readString());
        String extraJson = in.readString();
        extraFromJSONStr(extraJson);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type.name());
        parcel.writeString(url);
        parcel.writeString(source.name());
        parcel.writeString(resource.name());
        // The extra map travels as a JSON string rather than as a Parcel map; a null map becomes
        // an empty object and comes back as an empty map.
        String extraJson = extraToJSON(extra).toString();
        parcel.writeString(extraJson);
    }

    /**
     * Copies each non-null entry into a new JSONObject; if put throws, for example on a non-finite
     * double, the error is logged and an empty object is returned in place of a partial one.
     */
    private JSONObject extraToJSON(HashMap<String, Object> extra) {
        JSONObject extraJson;
        try {
            extraJson = new JSONObject();
            if (extra != null) {
                for (String extraKey : extra.keySet()) {
                    Object extraItem = extra.get(extraKey);
                    if (extraItem != null) {
                        extraJson.put(extraKey, extraItem);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
            extraJson = new JSONObject();
        }
        return extraJson;
    }

    private void extraFromJSONStr(String jsonStr) {
        // Replaced before parsing so that a malformed string leaves an empty map rather than the
        // previous contents.
        extra = new HashMap<String, Object>();
        try {
            // Values keep the org.json types the parser produced, so nested objects and arrays
            // come back as JSONObject and JSONArray rather than as Java collections.
            JSONObject json = new JSONObject(jsonStr);
            Iterator<?> iterator = json.keys();
            while (iterator.hasNext()) {
                String keyName = (String) iterator.next();
                if (json.has(keyName)) {
                    Object jsonObject = json.get(keyName);
                    if (jsonObject != null)
                        extra.put(keyName, jsonObject);
                }
            }
        } catch (Exception ex) {
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
        }
    }

    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {
            // Internet media also carry the url; local media omit it.
            if (isInternetMedia()) {
                // Values are the enums' toString labels, so a YOUTUBE_SEARCH source is sent as
                // "link" and an INTERNET_VIDEO type as "video".
                json.putOpt("identifier", id);
                json.putOpt("source", source.toString());
                json.putOpt("type", type.toString());
                json.putOpt("resource", resource.toString());
                json.putOpt("url", url);
                // putOpt does nothing when the value is null, so this call leaves the resource
                // label written above in place, and the next call adds no title key.
                json.putOpt("resource", null);
                json.putOpt("title", null);
                json.putOpt("extra", extraToJSON(extra));
            } else {
                json.putOpt("identifier", id);
                json.putOpt("source", source.toString());
                json.putOpt("resource", resource.toString());
                json.putOpt("type", type.toString());
                // As above, a null putOpt leaves the resource label unchanged.
                json.putOpt("resource", null);
                json.putOpt("extra", extraToJSON(extra));
            }

        } catch (Exception ex) {
            // A null type, source or resource, as on an object made with the public constructor,
            // throws inside the try; the returned object then holds only the keys added before the
            // failure.
            Log.e("OBVARA ANDROID ", "Caught Exception", ex);
            Crashlytics.logException(ex);
        }

        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
    }


    /**
     * Requires both a local type and a local-style source; SHARE counts as local here even though
     * its label is "link".
     */
    public boolean isLocalMedia() {
        return (type == MediaType.LOCAL_PHOTO || type == MediaType.LOCAL_VIDEO)
                && (source == MediaSource.CAMERA || source == MediaSource.GALLERY || source == MediaSource.SHARE);
    }

    public boolean isLocalPhoto() {
        return type == MediaType.LOCAL_PHOTO;
    }

    public boolean isLocalVideo() {
        return type == MediaType.LOCAL_VIDEO;
    }

    /**
     * Decided by source alone; the type is not consulted.
     */
    public boolean isInternetMedia() {
        return (source == MediaSource.YOUTUBE_SEARCH || source == MediaSource.FLICKR_SEARCH || source == MediaSource.GROOVESHARK_SEARCH);
    }

    /**
     * Only local videos get a specific type; every other item, including local photos, is sent as
     * application/octet-stream.
     */
    public String getContentType() {
        String contentType = "application/octet-stream";
        if (isLocalVideo()) {
            contentType = "video/x-sgi-movie";
        }
        return contentType;
    }

    /**
     * Each constant pairs a numeric id with the label toString returns; because local and internet
     * photos share "photo", only name() or getId tells them apart.
     */
    public enum MediaType {

        LOCAL_PHOTO(LOCAL_PHOTO_ID, "photo"),
        LOCAL_VIDEO(LOCAL_VIDEO_ID, "video"),
        INTERNET_PHOTO(INTERNET_PHOTO_ID, "photo"),
        INTERNET_VIDEO(INTERNET_VIDEO_ID, "video"),
        INTERNET_SONG(INTERNET_SONG_ID, "song");

        private Integer id;
        private String type;

        MediaType(Integer anId, String aType) {
            this.id = anId;
            this.type = aType;
        }

        public String getType() {
            return type;
        }

        public Integer getId() {
            return id;
        }

        public String toString() {
            return this.getType();
        }
    }

    /**
     * Labels returned by toString name the origin of the media and are what toJSON sends as
     * "resource".
     */
    public enum MediaResource {

        FLICKR_RESOURCE("Flickr"),
        YOUTUBE_RESOURCE("Youtube"),
        GROOVESHAR_RESOURCE("Grooveshark"),
        CAMERA_RESOURCE("Camera"),
        NONE("");

        private Integer id;
        private String type;

        MediaResource(String aType) {
            this.type = aType;
        }

        public String getType() {
            return type;
        }

        public String toString() {
            return this.getType();
        }
    }

    /**
     * Labels group sources into "local" (camera, gallery) and "link" (share and the searches);
     * toJSON sends this label as "source".
     */
    public enum MediaSource {

        CAMERA("local"),
        GALLERY("local"),
        SHARE("link"),
        YOUTUBE_SEARCH("link"),
        FLICKR_SEARCH("link"),
        GROOVESHARK_SEARCH("link");

        private String source;

        MediaSource(String aSource) {
            this.source = aSource;
        }

        public String getSource() {
            return source;
        }

        public String toString() {
            return this.getSource();
        }
    }
}
