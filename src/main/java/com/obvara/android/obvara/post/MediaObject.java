package com.obvara.android.obvara.post;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.json.JSONSerializer;
import com.obvara.android.obvara.json.PostJsonSerializer;
import com.obvara.android.obvara.model.search.FlickrResultHolder;
import com.obvara.android.obvara.model.search.GroovesharkResultHolder;
import com.obvara.android.obvara.model.search.ResultHolder;
import com.obvara.android.obvara.model.search.YouTubeResultHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction of a media object that can be found in the different
 * resources Mito supports.
 * */

public abstract class MediaObject implements Parcelable, JSONSerializer, PostJsonSerializer, Cloneable{

    /**
     * Constant string value; nothing in this class reads it.
     */
    public static final String MITO_MEDIA_OBJECT = "mitoMediaObject";

    /**
     * Attributes used to construct the media object
     */
    protected String id;
    protected MediaType type;
    protected String url;
    protected String title;
    protected MediaSource source;
    protected JSONObject extra;
    protected MediaResource resource;

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaObject clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone and the original share the same extra
        // JSONObject.
        return (MediaObject) super.clone();
    }

    /**
     * Reads a media object from a JSONObject.
     * It does not check whether or not the information stored
     * within the json is valid because the JSON is suppose to
     * be generated the same way as the methods on this class do.
     *
     * @param json
     * @return an instance of MediaObject
     */
    public static MediaObject makeMediaObjectFromJson(JSONObject json) {
        MediaObject result;
        String typeString = json.optString("type");
        // optString gives "" for a missing key and the text form of a nested object, so this is
        // true only when some non-empty extra value is stored.
        boolean hasExtra = !TextUtils.isEmpty(json.optString("extra"));

        //Check if the media object is an local or an internet type and assign to the variable result the appropriate object
        if (isLocalMediaType(typeString) || (TextUtils.isEmpty(typeString) && hasExtra)) {
            result = new LocalMediaObject();
        } else {
            result = new InternetMediaObject();
        }

        //Read the data stored within the json
        result.fromJSON(json);

        return result;
    }

    /**
     * Creates a local media object.
     * The idString is expected to store the path for the asset.
     *
     * @param type MediaType type of the object
     * @param idString Path to the media
     * @return an instance of the appropriate media object
     */
    public static MediaObject makeLocalMediaObject(MediaType type, String idString) {

        MediaObject result = new LocalMediaObject();

        // Any type other than LOCAL_PHOTO, including null, yields LOCAL_VIDEO; in both cases the
        // path serves as id and url.
        if (MediaType.LOCAL_PHOTO == type) {
            result.setId(idString);
            result.setUrl(idString);
            result.setType(MediaType.LOCAL_PHOTO);
            result.setSource(MediaSource.CAMERA);
            result.setResource(MediaResource.CAMERA_RESOURCE);
        } else {
            result.setId(idString);
            result.setUrl(idString);
            result.setType(MediaType.LOCAL_VIDEO);
            result.setSource(MediaSource.CAMERA);
            result.setResource(MediaResource.CAMERA_RESOURCE);
        }

        return result;
    }

    /**
     * Creates an internet media object.
     * It's expected to have the required data to create
     * the object within the resultHolder
     *
     * @param resultHolder contains the required data to construct the object
     * @return and instance of the InternetMediaObject
     */
    public static MediaObject makeInternetMediaObject(ResultHolder resultHolder) {

        MediaObject result = new InternetMediaObject();
        MediaType type = resultHolder.getType();

        // The holder must be the subclass matching its type, or the cast throws
        // ClassCastException; a type matching no branch returns an object with every field null.
        if (MediaType.INTERNET_PHOTO == type) {
            //Flickr object
            FlickrResultHolder flickrResultHolder = (FlickrResultHolder)resultHolder;
            result.setId(flickrResultHolder.getId());
            result.setType(type);
            result.setTitle(flickrResultHolder.getTitle());
            result.setExtra(flickrResultHolder.getExtra());
            result.setSource(MediaSource.FLICKR_SEARCH);
            result.setResource(MediaResource.FLICKR_RESOURCE);
            result.setUrl(flickrResultHolder.getPictureUri());
        } else if (MediaType.INTERNET_SONG == type) {
            //Grooveshark object
            GroovesharkResultHolder groovesharkResultHolder = (GroovesharkResultHolder)resultHolder;
            result.setId(groovesharkResultHolder.getId());
            result.setType(type);
            result.setSource(MediaSource.GROOVESHARK_SEARCH);
            result.setResource(MediaResource.GROOVESHAR_RESOURCE);
            result.setUrl(groovesharkResultHolder.getUrl());
            result.setTitle(groovesharkResultHolder.getSongName());
            result.setExtra(groovesharkResultHolder.getExtra());
        } else if (MediaType.INTERNET_YOUTUBE_VIDEO == type || MediaType.INTERNET_VIDEO.equals(type)) {
            //Youtube or internet video object
            YouTubeResultHolder youTubeResultHolder = (YouTubeResultHolder)resultHolder;
            result.setId(youTubeResultHolder.getId());
            result.setType(type);
            if(type.equals(MediaType.INTERNET_YOUTUBE_VIDEO)){
                result.setSource(MediaSource.YOUTUBE_SEARCH);
            } else {
                //internet video
                result.setSource(MediaSource.INTERNET_VIDEO);
            }
            result.setResource(MediaResource.YOUTUBE_RESOURCE);
            result.setUrl(youTubeResultHolder.getUrl());
            result.setExtra(youTubeResultHolder.getExtra());
        }

        return result;
    }

    /**
     * Checks ig the type string is a representation of any
     * local media object type.
     *
     * @param type the string representation of the object.
     * @return true if is local media type or false if is otherwise.
     */
    public static boolean isLocalMediaType(String type) {
        // Compares against enum names, so a label such as "photo" or a null type returns false.
        return MediaType.LOCAL_PHOTO.name().equals(type) ||
                MediaType.LOCAL_VIDEO.name().equals(type);
    }

    @Override
    public JSONObject toJSON(){
        return getJsonObject(false);
    }

    /**
     * forPost selects labels instead of enum names, e.g. LOCAL_PHOTO becomes "photo" rather than
     * "LOCAL_PHOTO" and NONE becomes "". putOpt skips null values. A null type, source or resource
     * throws NullPointerException, which is logged, and the JSON holds only the keys written
     * before it.
     */
    public JSONObject getJsonObject(boolean forPost){

        JSONObject json = new JSONObject();

        try {
            json.putOpt("identifier", id);
            json.putOpt("type", forPost ? type.getType() : type.name());
            json.putOpt("source", forPost ? source.getSource() : source.name());
            json.putOpt("resource", forPost ? resource.getType() : resource.name());
            json.putOpt("extra", extra);
            json.putOpt("url", url);
            json.putOpt("title", title);

        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return json;
    }

    @Override
    public void fromJSON(JSONObject json){

        // optString gives "" for a missing key, so id, url and title become empty strings rather
        // than null.
        id = json.optString("identifier");

        final String typeJson = json.optString("type");
        // An empty value leaves the current field unchanged; an unknown name makes valueOf throw
        // IllegalArgumentException, which is not caught here.
        if(!TextUtils.isEmpty(typeJson)){
            type = MediaType.valueOf(typeJson);
        }

        String sourceJson = json.optString("source");
        if(!TextUtils.isEmpty(sourceJson)){
            this.source = MediaSource.valueOf(sourceJson);
        }

        String resourceJson = json.optString("resource");
        if(!TextUtils.isEmpty(resourceJson)){
            this.resource = MediaResource.valueOf(resourceJson);
        }

        url = json.optString("url");
        title = json.optString("title");

        try {
            // The nested extra object is read as text and parsed into a new JSONObject; on a parse
            // error it is logged and extra keeps its previous value.
            String extraJson = json.optString("extra");
            if (!TextUtils.isEmpty(extraJson)) {
                this.extra = new JSONObject(extraJson);
            }
        } catch (JSONException e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public JSONObject getPostJson(){
        return getJsonObject(true);
    }

    public MediaType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public MediaSource getSource() {
        return source;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public MediaResource getResource() {
        return resource;
    }

    protected void setResource(MediaResource resource) {
        this.resource = resource;
    }

    /**
     * Sets the id of this media object
     *
     * @param id the new Id for this media object
     */
    protected void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the type of this media object
     *
     * @param type the new MediaType for this media object
     */
    public void setType(MediaType type) {
        this.type = type;
    }

    /**
     * Sets the URL for this media object
     *
     * @param url the new URL for this media object
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the source for this object.
     *
     * @param source The source where this object was found.
     */
    protected void setSource(MediaSource source) {
        this.source = source;
    }

    /**
     * Sets the title for this media object
     *
     * @param title New title for this media object
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the extra for this media object
     */
    protected void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * Checks whether this media object is a local photo or not.
     *
     * @return true if is a local photo or false if is otherwise.
     */
    public boolean isLocalPhoto() {
        // A null type gives false.
        return MediaType.LOCAL_PHOTO.equals(this.type);
    }

    /**
     * Checks whether this media object is stored locally.
     *
     * @return true if is local media or false if is otherwise.
     */
    public abstract boolean isLocalMedia();

    /**
     * Internet source enumeration
     */
    public enum MediaSource {
        /**
         * Several sources share a label, so getSource() or toString() cannot be mapped back to a
         * single constant; use name() for round trips.
         */
        CAMERA("local"),
        GALLERY("local"),
        SHARE("link"),
        INTERNET_VIDEO("link"),
        YOUTUBE_SEARCH("link"),
        FLICKR_SEARCH("link"),
        GROOVESHARK_SEARCH("link");

        private String source;

        MediaSource(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }

        @Override
        public String toString() {
            return getSource();
        }
    }

    /**
     * All the possible media types
     */
    public enum MediaType {
        /**
         * toString() returns the shared label, so LOCAL_PHOTO and INTERNET_PHOTO both print
         * "photo".
         */
        LOCAL_PHOTO ("photo"),
        LOCAL_VIDEO ("video"),
        INTERNET_PHOTO ("photo"),
        INTERNET_VIDEO ("video"),
        INTERNET_YOUTUBE_VIDEO ("video"),
        INTERNET_SONG ("song");

        private String type;

        private MediaType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return getType();
        }
    }

    public enum MediaResource{
        FLICKR_RESOURCE ("Flickr"),
        YOUTUBE_RESOURCE ("Youtube"),
        GROOVESHAR_RESOURCE ("Grooveshark"),
        CAMERA_RESOURCE ("Camera"),
        /**
         * Empty label, so a post JSON carries "" as its resource.
         */
        NONE("");

        private String type;

        MediaResource(String type){
            this.type = type;
        }

        public String getType(){
            return type;
        }

        @Override
        public String toString() {
            return getType();
        }
    }

}
