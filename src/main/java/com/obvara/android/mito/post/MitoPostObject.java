/*
 * Holds the single post being composed: default text, an optional schedule date, attached media,
 * and per-network customizations keyed by network kind, together with each selected network's user
 * id and display name. Callers obtain it through getInstance, select networks with
 * addNetworkToPost, fill in text and media, then call preprocess before toJSON. preprocess shrinks
 * oversized local photos, records hashtags, and creates a customization for every selected network
 * that lacks one. The object crosses component boundaries as a Parcelable, so writeToParcel and
 * the Parcel constructor must keep the same field order. delete resets everything for the next
 * post.
 */
package com.obvara.android.mito.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.MitoUserPreferencesDatabase;
import com.obvara.android.mito.database.MySqlDataSource;
import com.obvara.android.mito.helpers.StorageHelper;
import com.obvara.android.mito.json.MitoJSONSerializer;
import com.obvara.android.mito.plugins.MitoPlugin;
import com.obvara.android.mito.plugins.impl.dropbox.DropboxPostCustomizations;
import com.obvara.android.mito.plugins.impl.facebook.FacebookPostCustomizations;
import com.obvara.android.mito.plugins.impl.facebookpages.FacebookPagesPostCustomizations;
import com.obvara.android.mito.plugins.impl.googleplus.GooglePlusPostCustomizations;
import com.obvara.android.mito.plugins.impl.googlepluspages.GooglePlusPagesPostCustomizations;
import com.obvara.android.mito.plugins.impl.linkedin.LinkedinPostCustomizations;
import com.obvara.android.mito.plugins.impl.linkedinpages.LinkedinPagesPostCustomizations;
import com.obvara.android.mito.plugins.impl.mail.MailContact;
import com.obvara.android.mito.plugins.impl.mail.MailPostCustomizations;
import com.obvara.android.mito.plugins.impl.pinterest.PinterestPostCustomizations;
import com.obvara.android.mito.plugins.impl.tumblr.TumblrPostCustomizations;
import com.obvara.android.mito.plugins.impl.twitter.TwitterPlugin;
import com.obvara.android.mito.plugins.impl.twitter.TwitterPostCustomizations;
import com.obvara.android.mito.post.MitoMediaObject.MediaSource;
import com.obvara.android.mito.post.MitoMediaObject.MediaType;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customizations, user ids and display names all use the same network-kind strings as keys, such
 * as "facebook", "twitter" or "email".
 */
public class MitoPostObject implements Parcelable, MitoJSONSerializer {


    /**
     * Key names of the JSON document built by toJSON.
     */
    private final String NETWORKS = "networks";
    private final String MESSAGE = "message";
    private final String MEDIA = "media";
    private final String POST_DATE = "post_date";
    private final String POST = "post";
    private final String USE_VIDEO_FAST_UPLOAD = "useVideoFastUpload";
    private final String USE_PHOTO_FAST_UPLOAD = "usePhotoFastUpload";
    private final String USE_LONG_TWEETS = "useLongTweets";
    private final String USE_SHORT_UR_LS_IN_TEXT = "useShortURLsInText";
    private final String KEEP_ME_UPDATED = "keepMeUpdated";
    private final String SETTINGS = "settings";
    private final String CUSTOM = "custom";

    /**
     * Checked only by canAddMediaObject; addMediaObject itself accepts any number of items.
     */
    public static final int MAX_CANT_MEDIA_POST_OBJECT = 1;

    public static final int MAX_SHOW_HINT_COUNT = 5;

    /**
     * Created lazily by getInstance and kept for the life of the process, along with the context
     * passed on the first call.
     */
    private static MitoPostObject instance;

    private String defaultText;
    /**
     * Only carried through the parcel; isPostTextLimited derives its answer from the preferences
     * database instead.
     */
    private boolean postTextLimited;
    private Date defaultScheduleDate;
    private List<MitoMediaObject> mediaObjects = new ArrayList<MitoMediaObject>();
    private Context context;
    private Map<String, MitoNetworkPostCustomizations> networkCustomizations;

    /**
     * Network kind to account user id; its keys decide which networks preprocess handles and which
     * appear under "networks" in toJSON.
     */
    private HashMap<String, String> networkUserId = new HashMap<String, String>();
    /**
     * Network kind to display name; its key set is what getNetworksToPost exposes.
     */
    private HashMap<String, String> networkDisplayName = new HashMap<String, String>();
    private boolean anyTextCustomized;

    /**
     * Reset to false by clearPost, so each new post starts with the hint not yet shown.
     */
    private boolean showHintInThisPost;

    /**
     * Set only by the Context constructor; instances rebuilt from a Parcel have neither this nor a
     * context until setContext is called.
     */
    private MitoUserPreferencesDatabase database;

    /**
     * Rebuilds instances through the Parcel constructor, so the unparceled copy is separate from
     * the singleton.
     */
    public static final Creator<MitoPostObject> CREATOR = new Creator<MitoPostObject>() {

        @Override
        public MitoPostObject createFromParcel(Parcel parcel) {
            return new MitoPostObject(parcel);
        }

        @Override
        public MitoPostObject[] newArray(int i) {
            return new MitoPostObject[i];
        }
    };

    private MitoPostObject() {
    }

    /**
     * networkCustomizations is still null at this point, so clearPost creates the map; the two
     * network maps already exist from their field initializers.
     */
    private MitoPostObject(Context context) {
        this.context = context;
        this.database = new MitoUserPreferencesDatabase(context);
        clearPost();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: text, the 0/1 limit flag, the
     * serializable date, the typed media list, then three maps, each prefixed by its entry count.
     */
    public MitoPostObject(Parcel in) {
        defaultText = in.readString();
        postTextLimited = in.readInt() == 1;
        defaultScheduleDate = (Date) in.readSerializable();

        mediaObjects = new ArrayList<MitoMediaObject>();
        in.readTypedList(mediaObjects, MitoMediaObject.CREATOR);

        int customPostSize = 0;

        networkCustomizations = new HashMap<String, MitoNetworkPostCustomizations>();
        customPostSize = in.readInt();
        for (int i = 0; i < customPostSize; i++) {
            String key = in.readString();
            // readParcelable needs a class loader that can find the concrete customization class,
            // so the loader is picked from the key written just before it. Null values are
            // dropped, so the map can end up smaller than the count read.
            MitoNetworkPostCustomizations value = in.readParcelable(getClassLoaderForKey(key));
            if (value != null) {
                networkCustomizations.put(key, value);
            }
        }

        networkUserId = new HashMap<String, String>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            networkUserId.put(key, value);
        }

        networkDisplayName = new HashMap<String, String>();
        size = in.readInt();

        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            networkDisplayName.put(key, value);
        }
    }

    /**
     * Double-checked creation under the class lock. Once an instance exists, the context argument
     * of later calls is ignored.
     */
    public static MitoPostObject getInstance(Context context) {
        if (instance == null) {
            synchronized (MitoPostObject.class) {
                if (instance == null) {
                    instance = new MitoPostObject(context);
                }
            }
        }

        return instance;
    }

    protected Context getContext(){
        return context;
    }

    public interface MitoPostObjectListener {
        public void deletePostObject(MitoPostObject postObject);

        public void onShouldDeletePostObject(MitoPostObject postObject);

        public void onPostObjectChanged(MitoPostObject postObject);
    }

    /**
     * Keys here must match those in createCustomPostForNetwork. Any unknown key falls back to the
     * base customization class's loader.
     */
    private ClassLoader getClassLoaderForKey(String key) {
        ClassLoader classLoader = null;
        switch (key) {
            case "facebook":
                classLoader = FacebookPostCustomizations.class.getClassLoader();
                break;
            case "facebookpages":
                classLoader = FacebookPagesPostCustomizations.class.getClassLoader();
                break;
            case "twitter":
                classLoader = TwitterPostCustomizations.class.getClassLoader();
                break;
            case "googleplus":
                classLoader = GooglePlusPostCustomizations.class.getClassLoader();
                break;
            case "googlepluspages":
                classLoader = GooglePlusPagesPostCustomizations.class.getClassLoader();
                break;
            case "pinterest":
                classLoader = PinterestPostCustomizations.class.getClassLoader();
                break;
            case "tumblr":
                classLoader = TumblrPostCustomizations.class.getClassLoader();
                break;
            case "email":
                classLoader = MailPostCustomizations.class.getClassLoader();
                break;
            case "dropbox":
                classLoader = DropboxPostCustomizations.class.getClassLoader();
                break;
            case "linkedin":
                classLoader = LinkedinPostCustomizations.class.getClassLoader();
                break;
            case "linkedinpages":
                classLoader = LinkedinPagesPostCustomizations.class.getClassLoader();
                break;
            default:
                classLoader = MitoNetworkPostCustomizations.class.getClassLoader();
        }
        return classLoader;
    }

    /**
     * Only the text inside each customization is cleared; the entries stay in the map.
     */
    public void clearCustomNetworksText() {
        for (MitoNetworkPostCustomizations networkPostCustomizations : networkCustomizations.values()) {
            networkPostCustomizations.clearText();
        }
    }

    /**
     * Each customization is cleared before the map is emptied, so any caller still holding a
     * reference to one sees it reset. The same map instance is kept, so references obtained
     * through getNetworkCustomizations stay valid.
     */
    private void clearPost() {
        mediaObjects = new ArrayList<MitoMediaObject>();
        if (networkCustomizations != null) {
            for (String key : networkCustomizations.keySet()) {
                MitoNetworkPostCustomizations custom = networkCustomizations.get(key);
                if (custom != null)
                    custom.clear();
            }
            networkCustomizations.clear();
        } else {
            networkCustomizations = new HashMap<String, MitoNetworkPostCustomizations>();
        }

        defaultText = "";

        defaultScheduleDate = null;
        showHintInThisPost = false;
        clearNetworksInPost();
        clearCustomNetworksText();
    }

    /**
     * Reuses the existing maps when present, so a key set returned earlier by getNetworksToPost
     * becomes empty rather than stale.
     */
    public void clearNetworksInPost() {
        if (networkDisplayName == null)
            networkDisplayName = new HashMap<String, String>();
        else
            networkDisplayName.clear();
        if (networkUserId == null)
            networkUserId = new HashMap<String, String>();
        else
            networkUserId.clear();
    }

    /**
     * Both maps are keyed by network kind, so adding the same kind again replaces the earlier
     * account; there is one account per kind.
     */
    public void addNetworkToPost(String networkKind, String aNetworkDisplayName, String userId) {
        networkDisplayName.put(networkKind, aNetworkDisplayName);
        networkUserId.put(networkKind, userId);
    }

    /**
     * Text that is only whitespace counts as empty when no media is attached. defaultText must not
     * be null here, because trim is called on it.
     */
    public boolean isEmpty() {
        return "".equals(defaultText.trim()) && mediaObjects.size() <= 0;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Uses the Twitter custom text when it is non-empty, otherwise the default text. Each attached
     * media item adds 24 characters, so one photo with text whose tweet length is 10 gives 34. The
     * "twitter" entry must be a TwitterPostCustomizations for the cast to succeed.
     */
    public int getTwitterTextLength() {
        String textToAnalyze = null;
        TwitterPostCustomizations twitterCustom = (TwitterPostCustomizations) networkCustomizations.get("twitter");
        if ((twitterCustom == null) || TextUtils.isEmpty(twitterCustom.getCustomPostText())) {
            textToAnalyze = defaultText;
        } else {
            textToAnalyze = twitterCustom.getCustomPostText();
        }
        textToAnalyze = textToAnalyze.trim();
        int textLength = mediaObjects.size() * 24;
        int textToAnalyzeSize = TwitterPlugin.getTweetLength(textToAnalyze);
        textLength += textToAnalyzeSize;
        return textLength;
    }

    /**
     * True when any item is a local photo or a local video.
     */
    public boolean hasAnyLocalMediaType() {
        return mediaObjects != null && !mediaObjects.isEmpty() && hasMediaOfTypes(MediaType.LOCAL_PHOTO, MediaType.LOCAL_VIDEO);
    }

    /**
     * True when any item is an internet photo, video or song.
     */
    public boolean hasAnyExternalMediaType() {
        return mediaObjects != null && !mediaObjects.isEmpty() && hasMediaOfTypes(MediaType.INTERNET_PHOTO, MediaType.INTERNET_VIDEO, MediaType.INTERNET_SONG);
    }

    /**
     * Null entries in the media list are skipped rather than failing.
     */
    private boolean hasMediaOfTypes(MediaType... types) {
        if ((types == null)) {
            return false;
        }
        List<MediaType> typesList = Arrays.asList(types);
        if (mediaObjects == null || mediaObjects.size() == 0) {
            return false;
        }
        for (MitoMediaObject mmo : mediaObjects) {
            if ((typesList != null) && (mmo != null) && typesList.contains(mmo.getType()))
                return true;
        }
        return false;
    }

    /**
     * Unlike hasMediaOfTypes, this assumes there are no null entries in the list.
     */
    public boolean hasMediaOfType(MediaType mediaType) {
        for (MitoMediaObject mmo : mediaObjects) {
            if (mmo.getType() == mediaType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the type and the source must match on the same item.
     */
    public boolean hasMediaOfTypeAndSource(MediaType mediaType, MediaSource mediaSource) {
        for (MitoMediaObject mmo : mediaObjects) {
            if ((mmo.getType() == mediaType) && mmo.getSource() == mediaSource) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the customization lazily from the plugin and stores it. With a null plugin, only an
     * existing entry is returned, which may be null. If the plugin yields null, the key is removed
     * and null is returned.
     */
    public MitoNetworkPostCustomizations getCustomPostForNetwork(String kind, MitoPlugin mitoPlugin) {
        MitoNetworkPostCustomizations customObject = networkCustomizations.get(kind);
        if (customObject == null && mitoPlugin != null) {
            updateCustomPostForNetwork(kind, mitoPlugin.getCustomPostCustomization());
        }
        return networkCustomizations.get(kind);
    }

    /**
     * A null customization removes the entry; otherwise any previous entry for the kind is
     * replaced.
     */
    private void updateCustomPostForNetwork(String kind, MitoNetworkPostCustomizations custom) {
        if (custom == null) {
            networkCustomizations.remove(kind);
            Log.d("OBVARA ANDROID ", "Removing customObject: " + kind);
        } else {
            networkCustomizations.put(kind, custom);
            Log.d("OBVARA ANDROID ", "New customObject created: " + kind);
        }

    }

    /**
     * No limit is enforced here; callers are expected to check canAddMediaObject first.
     */
    public void addMediaObject(MitoMediaObject mediaObject) {
        mediaObjects.add(mediaObject);
    }

    /**
     * False whenever there is no database, as in a parceled copy; otherwise true only when long
     * tweets are turned off in the preferences.
     */
    public boolean isPostTextLimited() {
        return database != null && !database.isLongTweets();
    }

    public int getPostTextLimit() {
        return 140;
    }

    public void delete() {
        clearPost();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes here must mirror the Parcel constructor. writeParcelable stores each
     * customization's class name, which the reader resolves with the loader chosen for its key.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(defaultText);
        parcel.writeInt(postTextLimited ? 1 : 0);
        parcel.writeSerializable(defaultScheduleDate);

        parcel.writeTypedList(mediaObjects);

        parcel.writeInt(networkCustomizations == null ? 0 : networkCustomizations.size());
        for (String key : networkCustomizations.keySet()) {
            parcel.writeString(key);
            parcel.writeParcelable(networkCustomizations.get(key), flags);
        }

        parcel.writeInt(networkUserId == null ? 0 : networkUserId.size());
        for (String key : networkUserId.keySet()) {
            parcel.writeString(key);
            parcel.writeString(networkUserId.get(key));
        }

        parcel.writeInt(networkDisplayName == null ? 0 : networkDisplayName.size());
        for (String key : networkDisplayName.keySet()) {
            parcel.writeString(key);
            parcel.writeString(networkDisplayName.get(key));
        }
    }

    /**
     * Runs in three stages. First, local photos are shrunk to the preferred megapixel size.
     * Second, hashtags found in the default text are counted in the local database. Third, every
     * selected network (the networkUserId keys) gets a customization if it lacks one, and that
     * customization's preprocess is run. This needs the database and context set by the Context
     * constructor.
     */
    public void preprocess() {
        float photoQualityMP = database.getPhotoQuality();
        Iterator i = mediaObjects.iterator();
        MitoMediaObject mmo;
        while (i.hasNext()) {
            mmo = (MitoMediaObject) i.next();
            if (mmo.isLocalPhoto()) {
                adjustImageQuality(mmo, photoQualityMP);
            }
        }
        // Only the default text is scanned; custom per-network texts are not.
        processHashtags("#", defaultText);
        boolean hasFacebook = false;
        boolean hasGooglePlus = false;
        Iterator j = networkUserId.keySet().iterator();
        while (j.hasNext()) {
            String network = (String) j.next();
            if ("facebook".equals(network)) {
                hasFacebook = true;
            }
            if ("googleplus".equals(network)) {
                hasGooglePlus = true;
            }
            MitoNetworkPostCustomizations customPost = networkCustomizations.get(network);
            if (customPost == null) {
                // Customizations created here come from createCustomPostForNetwork, so the
                // Facebook and Google+ casts below hold for entries made on this path.
                customPost = createCustomPostForNetwork(network, context);
                updateCustomPostForNetwork(network, customPost);
            }

            customPost.preprocess();
        }
        // When both networks are selected, the Facebook place is copied to Google+ as its
        // check-in, after both have been preprocessed.
        if (hasFacebook && hasGooglePlus) {
            FacebookPostCustomizations fbCustomPost = (FacebookPostCustomizations) networkCustomizations.get("facebook");
            GooglePlusPostCustomizations gpCustomPost = (GooglePlusPostCustomizations) networkCustomizations.get("googleplus");
            gpCustomPost.setFacebookCheckin(fbCustomPost.getPlace());
        }
    }

    /**
     * Builds a fresh customization for a network kind, using the same keys as
     * getClassLoaderForKey. An unknown kind gets the base MitoNetworkPostCustomizations.
     */
    private MitoNetworkPostCustomizations createCustomPostForNetwork(String network, Context context) {
        MitoNetworkPostCustomizations customizations = null;

        switch (network) {
            case "facebook":
                customizations = new FacebookPostCustomizations(context);
                break;
            case "facebookpages":
                customizations = new FacebookPagesPostCustomizations(context);
                break;
            case "twitter":
                customizations = new TwitterPostCustomizations(context);
                break;
            case "googleplus":
                customizations = new GooglePlusPostCustomizations(context);
                break;
            case "googlepluspages":
                customizations = new GooglePlusPagesPostCustomizations(context);
                break;
            case "pinterest":
                customizations = new PinterestPostCustomizations(context);
                break;
            case "tumblr":
                customizations = new TumblrPostCustomizations(context);
                break;
            case "email":
                customizations = new MailPostCustomizations(context);
                break;
            case "dropbox":
                customizations = new DropboxPostCustomizations(context);
                break;
            case "linkedin":
                customizations = new LinkedinPostCustomizations(context);
                break;
            case "linkedinpages":
                customizations = new LinkedinPagesPostCustomizations(context);
                break;
        default:
                customizations = new MitoNetworkPostCustomizations();
        }

        return customizations;
    }

    /**
     * An infinite quality value means no resizing at all. A photo is resized only when it exceeds
     * 1.25 times the preferred megapixels. Example: a 4000×3000 photo is 12 MP; with a preference
     * of 2 the cut-off is 2.5 MP, so it is resized. Any exception or OutOfMemoryError is logged
     * and the media keeps its original URL.
     */
    private void adjustImageQuality(MitoMediaObject mmo, float photoQualityMP) {
        try {
            if (!Float.isInfinite(photoQualityMP)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Reads only the image dimensions into options
                BitmapFactory.decodeFile(mmo.getUrl().replace("file://", ""), options);
                double width = options.outWidth;
                double height = options.outHeight;
                // Megapixels are width times height divided by one million.
                double mp = width * height / 1000000d;
                if (!(mp <= photoQualityMP * 1.25)) {
                    double newHeight;
                    double ratio = width / height;
                    boolean portrait = width <= height;
                    // Each width is one side of a 4:3 frame of the chosen size. For example,
                    // 1633×1225 is about 2.0 MP and 3264×2448 is about 8.0 MP. Portrait images
                    // take the short side as their width. Values other than 2, 3, 4, 5 and 8 use
                    // 1280×960, about 1.2 MP.
                    double newWidth = portrait ? 960d : 1280d;
                    if (photoQualityMP == 2) {
                        newWidth = portrait ? 1225d : 1633d;
                    } else if (photoQualityMP == 3) {
                        newWidth = portrait ? 1500d : 2000d;
                    } else if (photoQualityMP == 4) {
                        newWidth = portrait ? 1732d : 2309d;
                    } else if (photoQualityMP == 5) {
                        newWidth = portrait ? 1936d : 2581d;
                    } else if (photoQualityMP == 8) {
                        newWidth = portrait ? 2448d : 3264d;
                    }
                    // The height keeps the original aspect ratio. For 4000×3000 at 2 MP, the ratio
                    // is 1.333, so the new height is 1633 / 1.333 ≈ 1224.75, which the cast
                    // truncates to 1224.
                    newHeight = newWidth / ratio;
                    options.inJustDecodeBounds = false;
                    // Finds the largest power of two that still leaves the decoded bitmap at least
                    // as large as the target in both dimensions. For 4000×3000 toward
                    // 1633×1224.75, a sample of 2 gives 2000×1500, which fits; 4 would give 1000
                    // wide, which is too small. The result is 2.
                    int sampleSize = 1;
                    while (width / (sampleSize * 2) >= newWidth && height / (sampleSize * 2) >= newHeight) {
                        sampleSize *= 2;
                    }
                    options.inSampleSize = sampleSize;
                    // This second decode loads a subsampled bitmap that is still no smaller than
                    // the target size, because inJustDecodeBounds is now false.
                    Bitmap bmp = BitmapFactory.decodeFile(mmo.getUrl().replace("file://", ""), options);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) newWidth, (int) newHeight, true);
                    // The scaled copy goes to a new JPEG file at quality 90; the original file is
                    // left untouched.
                    String filePath = StorageHelper.getPathForNewImage(context, Bitmap.CompressFormat.JPEG, false);
                    FileOutputStream fos = new FileOutputStream(filePath);
                    try {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    } finally {
                        // createScaledBitmap can return its source bitmap when the size is
                        // unchanged, so bmp is recycled separately only when it is a different
                        // object.
                        if (scaledBitmap != bmp) {
                            bmp.recycle();
                        }
                        scaledBitmap.recycle();
                        fos.close();
                    }
                    // The media item points at the new file only after the write has completed
                    // without an exception.
                    mmo.setUrl(filePath);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Produces {networks: {kind: userId}, post: {message, media, custom, post_date}, settings}.
     * Any exception returns null, so callers must handle a null result. The assert is not enforced
     * unless assertions are enabled, so a null database fails inside the try and also yields null.
     */
    @Override
    public synchronized JSONObject toJSON() {
        assert database != null;
        JSONObject postObject = new JSONObject();
        try {
            JSONObject networks = new JSONObject();
            for (String network : networkUserId.keySet()) {
                String userId = networkUserId.get(network);
                // Networks whose user id is null are left out, and that in turn removes their
                // customizations from "custom".
                if (userId != null) {
                    networks.putOpt(network, userId);
                }
            }

            postObject.putOpt(NETWORKS, networks);

            JSONObject post = new JSONObject();
            post.putOpt(MESSAGE, defaultText);
            JSONArray media = new JSONArray();
            for (MitoMediaObject mitoMediaObject : mediaObjects) {
                media.put(mitoMediaObject.toJSON());
            }
            post.putOpt(MEDIA, media);
            JSONObject customs = new JSONObject();
            for (String key : networkCustomizations.keySet()) {
                // Customizations for networks that are not in the "networks" object are not
                // serialized, even if they are still in the map.
                if (networks.has(key)) {
                    MitoNetworkPostCustomizations customPost = networkCustomizations.get(key);
                    JSONObject customJSON = customPost.toJSON();
                    customs.putOpt(key, customJSON);
                }
            }
            post.putOpt(CUSTOM, customs);
            if (defaultScheduleDate != null) {
                // The schedule date is written in GMT, so the zone field always reads +0000.
                post.putOpt(POST_DATE, dateToString(defaultScheduleDate));
            } else {
                post.remove(POST_DATE);
            }
            postObject.putOpt(POST, post);
            boolean keepMeUpdated;
            boolean longTweets;
            boolean shortURL;
            keepMeUpdated = database.isKeepMeUpdated();
            longTweets = database.isLongTweets();
            shortURL = database.isUseShortURL();

            JSONObject settingsObject = new JSONObject();
            // Both fast-upload flags are always sent as true. The other three settings come from
            // the user preferences.
            settingsObject.putOpt(USE_VIDEO_FAST_UPLOAD, true);
            settingsObject.putOpt(USE_PHOTO_FAST_UPLOAD, true);
            settingsObject.putOpt(USE_LONG_TWEETS, longTweets);
            settingsObject.putOpt(USE_SHORT_UR_LS_IN_TEXT, shortURL);
            settingsObject.putOpt(KEEP_ME_UPDATED, keepMeUpdated);
            postObject.putOpt(SETTINGS, settingsObject);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
            postObject = null;
        }
        return postObject;
    }

    @Override
    public void fromJSON(JSONObject o) {
    }

    /**
     * Returns the live map, so any changes made by callers alter this post directly.
     */
    public Map<String, MitoNetworkPostCustomizations> getNetworkCustomizations() {
        return networkCustomizations;
    }

    public HashMap<String, String> getNetworksKindNameMap() {
        return networkDisplayName;
    }

    public void setDefaultScheduleDate(Date defaultScheduleDate) {
        this.defaultScheduleDate = defaultScheduleDate;
    }

    public Date getDefaultScheduleDate() {
        return defaultScheduleDate;
    }

    public List<MitoMediaObject> getMediaObjects() {
        return mediaObjects;
    }

    /**
     * A new SimpleDateFormat is built on each call because that class is not safe to share between
     * threads.
     */
    private String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(gmtTime);
        return sdf.format(date);
    }

    public boolean hasMediaObjects() {
        return mediaObjects != null && !mediaObjects.isEmpty();
    }

    /**
     * With a maximum of 1, this is true only while no media is attached.
     */
    public boolean canAddMediaObject() {
        return mediaObjects.size() < MAX_CANT_MEDIA_POST_OBJECT;
    }

    /**
     * If several items share the id, the last one found is removed. If none matches, remove(null)
     * leaves the list unchanged. Every item must have a non-null id.
     */
    public void deleteMediaObjectById(String idMediaObject) {
        MitoMediaObject auxMedia = null;
        for (MitoMediaObject mediaObject : mediaObjects) {
            if (mediaObject.getId().equals(idMediaObject)) {
                auxMedia = mediaObject;
            }
        }
        mediaObjects.remove(auxMedia);

    }

    /**
     * Gets or creates the email customization through the engine's email plugin. A null list
     * removes the contacts instead of setting them. The entry must be a MailPostCustomizations for
     * the cast to succeed.
     */
    public void addMailContacts(ArrayList<MailContact> contacts) {
        MitoEngine mitoEngine = MitoEngine.getInstance(context);
        MitoPlugin mailPlugin = mitoEngine.getPluginByKind("email");
        MailPostCustomizations mailCustom = (MailPostCustomizations) getCustomPostForNetwork("email", mailPlugin);
        if (contacts == null) {
            mailCustom.removeContacts();
        } else {
            mailCustom.setContacts(contacts);
        }
        updateCustomPostForNetwork("email", mailCustom);
    }

    /**
     * Needed for instances rebuilt from a Parcel, which start without a context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the live key set of the display-name map, so it reflects later additions and clears.
     */
    public Set<String> getNetworksToPost() {
        return networkDisplayName.keySet();
    }

    /**
     * As a side effect, this may create and store an email customization. It returns an empty list
     * when none can be obtained.
     */
    public ArrayList<MailContact> getMailContactsFromPost() {
        MitoEngine mitoEngine = MitoEngine.getInstance(context.getApplicationContext());
        MitoPlugin mailPlugin = mitoEngine.getPluginByKind("email");
        MailPostCustomizations mailCustom = (MailPostCustomizations) getCustomPostForNetwork("email", mailPlugin);
        return mailCustom == null ? new ArrayList<MailContact>() : mailCustom.getContacts();
    }

    public void setDidShowHintInThisPost(boolean didShowHintInThisPost) {
        this.showHintInThisPost = didShowHintInThisPost;
    }

    public boolean didShowHintInThisPost() {
        return showHintInThisPost;
    }

    /**
     * Overwrites the text of every stored customization, including those for networks that are no
     * longer selected.
     */
    public void overrideCustomTextsWithDefaultText() {
        for (String key : networkCustomizations.keySet()) {
            MitoNetworkPostCustomizations custom = networkCustomizations.get(key);
            custom.setCustomPostText(defaultText);
        }
    }

    /**
     * The mode string is inserted into the regex as-is, so it must be regex-safe; "#" is. A match
     * includes the leading sign. Known tags have their count updated; new ones are stored with
     * source "user" and a count of 1. If open fails, the error is logged and lookups are still
     * attempted, with each tag's errors logged separately.
     */
    private void processHashtags(String mode, String text) {
        MySqlDataSource datasource = MySqlDataSource.getInstance(getContext());
        try {
            datasource.open();
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.logException(e);
        }
        String HASHTAG_CHARACTERS = "[a-z0-9_\\u00c0-\\u00d6\\u00d8-\\u00f6\\u00f8-\\u00ff]";

        // The tag needs at least one ASCII letter or underscore before any accented characters.
        // "#café" matches whole, "#123" does not match, and "#élan" does not match, because
        // without UNICODE_CASE only ASCII letters fold case. The full-width number sign is
        // accepted as well as the mode sign.
        Pattern p = Pattern.compile("(" + mode + "|\uFF03)("
                + "[0-9A-Z_]*[A-Z_]+" + HASHTAG_CHARACTERS + "*)", Pattern.CASE_INSENSITIVE);

        Matcher m = p.matcher(text);

        String hashtag = null;

        while (m.find()) {
            hashtag = m.group();

            if (hashtag.startsWith(" ")) {
                hashtag = hashtag.substring(1);
            }
            boolean existHashtag;

            try {
                existHashtag = datasource.existHashtag(hashtag);
                if (existHashtag) {
                    datasource.updateHashtags(hashtag);
                } else {
                    datasource.createHashtag(hashtag, "user", 1);
                }

            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * The custom text is used only when it is non-blank after trimming, but its untrimmed length
     * is what gets measured; a custom text of spaces falls back to the default text. Passing a
     * null plugin means no customization is created. A null text counts as within the limit, and
     * length is counted in Java chars, not by getTweetLength.
     */
    public boolean doesPostTextOnNetworkMatchesLimit(String kind, int maxPostSize) {
        MitoNetworkPostCustomizations custom = getCustomPostForNetwork(kind, null);
        String text = getDefaultText();
        if (custom != null && custom.getCustomPostText() != null) {
            String textcustom = custom.getCustomPostText().trim();

            if (!"".equals(textcustom)) {
                text = custom.getCustomPostText();
            }
        }
        return text == null || text.length() <= maxPostSize;
    }

    public String getDefaultText() {
        return defaultText;
    }

}
