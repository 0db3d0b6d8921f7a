/*
 * Holds the single post being composed: its default text, attached media, optional schedule date
 * and the per-account customizations reached through the current profile, and turns it into JSON
 * for sending or storage. Adding local media starts MediaUploadService, while removing media or
 * clearing the post sends cancel intents to it, and broadcasts tell the UI to refresh. Before an
 * upload, preprocess must run: it downsizes local photos to the group's photo quality, records
 * hashtags, and lets each selected account customization prepare itself. getJsonObject builds the
 * post_info array from in-use accounts that accept the post and caches it as a string, unless the
 * object came from fromJSON, in which case the stored array is replayed.
 */
package com.obvara.android.obvara.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.HashtagsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.helpers.StorageHelper;
import com.obvara.android.obvara.json.JSONSerializer;
import com.obvara.android.obvara.json.PostJsonSerializer;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.plugins.impl.facebook.FacebookPostCustomizations;
import com.obvara.android.obvara.plugins.impl.googleplus.GooglePlusPostCustomizations;
import com.obvara.android.obvara.plugins.impl.twitter.TwitterPlugin;
import com.obvara.android.obvara.post.service.MediaUploadService;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.settings.photos.PhotoSettings.PhotoQuality;

import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post object has all the information related to a post text, media and plugins.
 */
public class PostObject implements JSONSerializer, PostJsonSerializer {

    /**
     * Shared instance built lazily by getInstance; volatile so the double-checked locking there
     * publishes a fully built object to other threads.
     */
    private static volatile PostObject instance = null;

    public    static final String POST                      = "post";
    public    static final String ACCOUNT_ID                = "accountID";
    public    static final String PAGE_ID                   = "pageID";
    public    static final String TYPE                      = "type";
    public    static final String DEFAULT_TEXT              = "default_text";
    private   static final String POST_INFO                 = "post_info";

    /**
     * Upper bound checked by canAddMediaObject: with 1, at most one media item passes that check.
     */
    public static final int MAX_CANT_MEDIA_POST_OBJECT     = 1;
    public static final int MAX_SHOW_HINT_COUNT            = 5;


    /**
     * JSON keys written by getJsonObject and read back by fromJSON; they must stay in step for
     * stored posts to reload.
     */
    private final String MEDIA                             = "media";
    private final String POST_DATE                         = "post_date";

    private String defaultText = "";
    /**
     * clearPost replaces this with a new empty list rather than setting it to null, and
     * getMediaObjects hands out this live list.
     */
    private List<MediaObject> mediaObjects = new ArrayList<MediaObject>();
    /**
     * Set by fromJSON and never reset; while true, getJsonObject ignores the accounts and replays
     * the stored postInfo array.
     */
    private boolean deserialized = false;
    /**
     * post_info array kept as a JSON string, either cached from the last getJsonObject build or
     * copied from loaded JSON.
     */
    private String postInfo;
    /**
     * Null means no schedule; getJsonObject then leaves post_date out.
     */
    private Date defaultScheduleDate;
    private boolean showHintInThisPost;

    private Context context;
    private final UserProfileManager profileManager;

    private PostObject(Context context) {
        this.context = context;
        profileManager = UserProfileManager.getInstance(context);
    }

    /**
     * Only the first caller's context matters: its application context is kept, so an Activity
     * passed here is not held, and later contexts are ignored.
     */
    public static PostObject getInstance(Context context) {
        if (instance == null) {
            synchronized (PostObject.class) {
                if (instance == null) {
                    instance = new PostObject(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Builds a separate object, not the shared instance. Returns null only when the string is not
     * valid JSON; errors inside fromJSON are logged and still yield a partly filled object.
     */
    public static PostObject fromJson(Context context, String jsonString) {
        PostObject p = new PostObject(context);
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            p.fromJSON(jsonObject);
        }catch (JSONException jsone){
            return  null;
        }

        return p;
    }

    protected Context getContext() {
        return this.context;
    }

    /**
     * Clears only the text of each account's customization in the current profile, inactive
     * accounts included; with no profile nothing happens.
     */
    public void clearCustomNetworksText(){
        Profile profile = profileManager.getCurrentProfile();
        if(profile!=null){
            List<SocialAccount> socialAccountsList = profile.getSocialAccounts();
            for (SocialAccount a : socialAccountsList){
                a.getCustomPostCustomization().clearText();
            }
        }
    }

    /**
     * Uploads are cancelled before the list is dropped, since afterwards the ids of the local
     * items are gone. Then every field except the deserialized flag is reset and broadcasts
     * refresh the text and post count views.
     */
    private void clearPost(){
        if(hasAnyLocalMediaType()){
            // stop all upload
            for(MediaObject object : this.mediaObjects){
                if(object.isLocalMedia()){
                    stopUpload(object.getId());
                }
            }
        }
        this.mediaObjects = new ArrayList<MediaObject>();
        Profile profile = profileManager.getCurrentProfile();
        if(profile!=null){
            List<SocialAccount> socialAccountsList = profile.getSocialAccounts();
            for (SocialAccount a : socialAccountsList){
                a.getCustomPostCustomization().clear();
            }
        }
        this.postInfo           = "";
        this.defaultText        = "";
        this.defaultScheduleDate= null;
        this.showHintInThisPost = false;
        this.clearCustomNetworksText();
        BroadcastSender.sendUpdatePostText(this.context);
        BroadcastSender.updatePostCount(this.context);
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(defaultText);
    }

    public boolean isEmpty() {
        // Whitespace-only default text still counts as text here.
        return !hasText() && (mediaObjects.size() == 0);
    }

    public void setDefaultText(String time) {
        this.defaultText = time;
    }

    public int getMainTwitterTextLength() {
        return getTwitterTextLenght(defaultText.trim());
    }

    /**
     * Each media item adds 24 to the count. Example: 100 characters with one media gives 124. With
     * short URLs enabled the base is recomputed by TwitterPlugin.getTweetLength and the same media
     * amount is added again.
     */
    public int getTwitterTextLenght(String text) {
        int lenght = text.length();
        lenght += mediaObjects.size()* 24;
        Group group = profileManager.getCurrentProfile().getGroup();
        if (group.isUseShortURLEnabled()) {
            lenght = TwitterPlugin.getTweetLength(text);
            lenght += mediaObjects.size()*24;
        }
        return lenght;
    }

    public boolean hasAnyLocalMediaType() {
        if (mediaObjects == null || mediaObjects.isEmpty())
            return false;
        // Types are compared by enum name, so a media item matches if its type name appears in the
        // list.
        return hasMediaOfTypes(MediaObject.MediaType.LOCAL_PHOTO.name(), MediaObject.MediaType.LOCAL_VIDEO.name());
    }

    public boolean hasAnyExternalMediaType() {
        if (mediaObjects == null || mediaObjects.isEmpty())
            return false;
        return hasMediaOfTypes(MediaObject.MediaType.INTERNET_PHOTO.name(),
                MediaObject.MediaType.INTERNET_VIDEO.name(),
                MediaObject.MediaType.INTERNET_SONG.name(),
                MediaObject.MediaType.INTERNET_YOUTUBE_VIDEO.name());
    }

    /**
     * Returns false for a null argument, a null or empty list, or no match; null entries in the
     * list are skipped.
     */
    private boolean hasMediaOfTypes(String... types) {
        if (types == null)
            return false;

        final List<String> asList = Arrays.asList(types);
        if (mediaObjects == null)
            return false;

        if(mediaObjects.size() == 0){
            return false;
        }

        for (MediaObject object : mediaObjects) {
            if ((object != null) && asList.contains(object.getType().name()))
                return true;
        }

        return false;
    }

    public boolean hasMediaOfType(String type) {
        for (MediaObject o : mediaObjects) {
            if (o.getType().name().equals(type))
                return true;
        }
        return false;
    }

    /**
     * Source is compared by identity, which is sound for enum values.
     */
    public boolean hasMediaOfTypeAndSource(String type, MediaObject.MediaSource source) {
        for (MediaObject o : mediaObjects) {
            if (o.getType().name().equals(type) && (o.getSource() == source) )
                return true;
        }
        return false;
    }

    /**
     * The UI is told to refresh before the upload starts; only local media trigger the upload
     * service.
     */
    public void addMediaObject(MediaObject f){
        this.mediaObjects.add(f);
        BroadcastSender.updateMediaObjectUI(this.getContext());

        if(f.isLocalMedia()) {
            startUpload();
        }
    }

    public boolean isPostTextLimited(){
        Profile p = profileManager.getCurrentProfile();
        // Without a profile or group the text is treated as limited, the stricter case.
        if (p == null || p.getGroup() == null) return true;

        Group group = p.getGroup();

        return ! group.isLongTweetsEnabled();
    }

    /**
     * Deletes the contents of the postObject.
     */
    public void delete() {
        clearPost();
    }

    /**
     * Call this method before an upload.
     */

    public void preprocess() {
        // Photos are resized before the accounts preprocess, so the later steps see the rewritten
        // file paths.
        Profile profile = profileManager.getCurrentProfile();

        //Adjust image quality
        float MAX_MEGA_PIXELS_ALLOWED = profile.getGroup().getPhotoQualityKey();
        // Best is stored as its key, 0; its size in megapixels is infinite.
        if (MAX_MEGA_PIXELS_ALLOWED == PhotoQuality.PHOTO_BEST_MP.getKey())
            MAX_MEGA_PIXELS_ALLOWED = PhotoQuality.PHOTO_BEST_MP.getValue();
        for(MediaObject o: mediaObjects){
            if(o.isLocalPhoto()){
                adjustImageQuality(o, MAX_MEGA_PIXELS_ALLOWED);
            }
        }

        // Only the default text is scanned for hashtags, not per-account custom texts.
        processHashtags(defaultText);

        boolean hasFacebookPlugin = false;
        boolean hasGooglePlusPlugin = false;
        List<SocialAccount> socialAccountsForPost = getSocialAccountsForPost();
        // Flags come only from accounts chosen by getSocialAccountsForPost, that is, in use and
        // able to handle this post.
        for (SocialAccount account: socialAccountsForPost) {
            String type = account.getKind();
            if ("facebook".equals(type)){
                hasFacebookPlugin = true;
            }else if ("googleplus".equals(type)){
                hasGooglePlusPlugin = true;
            }
            account.getCustomPostCustomization().preprocess();
        }

        //Share checkin data between Google+ and Facebook
        Group group = profile.getGroup();
        // Copies the Facebook place into the Google+ customization only for the group owner on a
        // free plan with both kinds chosen. The accounts used are the first of each kind in the
        // profile, which need not be the ones that set the flags.
        if (group.itsMine() && hasFacebookPlugin && hasGooglePlusPlugin && group.getOrganization().getBillingPlan().isFree()) {
            SocialAccount fB = profile.getSocialAccountsWithKind("facebook").get(0);
            SocialAccount g = profile.getSocialAccountsWithKind("googleplus").get(0);

            FacebookPostCustomizations facebookCustomization = (FacebookPostCustomizations)fB.getCustomPostCustomization();
            GooglePlusPostCustomizations googlePlusCustomization = (GooglePlusPostCustomizations)g.getCustomPostCustomization();
            googlePlusCustomization.setFacebookCheckin(facebookCustomization.getPlace());
        }
    }

    /**
     * Keeps accounts that are in use and report they can handle this post, in the profile's order.
     */
    public List<SocialAccount> getSocialAccountsForPost(){
        List<SocialAccount> accountList = new ArrayList<SocialAccount>();
        for (SocialAccount a : profileManager.getCurrentProfile().getSocialAccounts()){
            if (a.isInUse()){
                if (a.canHandlePostObject(this)){
                    accountList.add(a);
                }
            }
        }
        return accountList;
    }

    /**
     * Scales the image to fit the MAX_MEGA_PIXELS_ALLOWED value
     * and saves the result to a new file.
     */
    private void adjustImageQuality(MediaObject mediaObject, float MAX_MEGA_PIXELS_ALLOWED_FLOAT) {
        try{
            // Infinite marks best quality, so the photo is kept as it is.
            if(Float.isInfinite(MAX_MEGA_PIXELS_ALLOWED_FLOAT)){
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            // read only the image dimensions
            BitmapFactory.decodeFile(mediaObject.getUrl().replace("file://", ""), options);
            double widthD = options.outWidth;
            double heightD = options.outHeight;
            double MPx = widthD*heightD/1000000;
            double MAX_MEGA_PIXELS_ALLOWED = (double)MAX_MEGA_PIXELS_ALLOWED_FLOAT;
            // Images up to 25% over the allowed size are kept. Example: an allowance of 2 MP
            // accepts up to 2.5 MP, so a 4000x3000 photo at 12 MP is resized.
            if(MPx<=MAX_MEGA_PIXELS_ALLOWED*1.25){
                return;
            }
            // Width-to-height ratio, kept so the height follows the chosen width.
            double scale = widthD/heightD;
            boolean isPortrait = (widthD<=heightD)?true:false;
            // Target width depends on orientation and quality; values without their own branch
            // fall back to 960 or 1280. Example: 4000x3000 at 2 MP is landscape, so width is 1633
            // and height 1633/1.333 = 1225, about 2 MP.
            widthD = isPortrait?960:1280;
            if(MAX_MEGA_PIXELS_ALLOWED == 2.0){
                widthD = isPortrait?1225:1633;
            }
            else if(MAX_MEGA_PIXELS_ALLOWED == 3.0){
                widthD = isPortrait?1500:2000;
            }
            else if(MAX_MEGA_PIXELS_ALLOWED == 4.0){
                widthD = isPortrait?1732:2309;
            }
            else if(MAX_MEGA_PIXELS_ALLOWED == 5.0){
                widthD = isPortrait?1936:2581;
            }
            else if(MAX_MEGA_PIXELS_ALLOWED == 8.0){
                widthD = isPortrait?2448:3264;
            }
            heightD = widthD/scale;

            options.inJustDecodeBounds = false;
            // The full image is decoded at its original size and then scaled; options are reused
            // with bounds-only switched off.
            Bitmap bmp = BitmapFactory.decodeFile(mediaObject.getUrl().replace("file://", ""), options);
            bmp = Bitmap.createScaledBitmap(bmp, (int) widthD , (int) heightD, true);

            // The result goes to a new JPEG file at quality 90; the original file is left in place
            // and the media item is pointed at the new path.
            String filepath = StorageHelper.getPathForNewImage(this.context, Bitmap.CompressFormat.JPEG, false);
            FileOutputStream fos = new FileOutputStream(filepath);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                // Closing in finally releases the file even if compression throws.
                fos.close();
            }

            mediaObject.setUrl(filepath);
        }catch (Exception e){
            // Any failure leaves the media URL unchanged, so the original image is used.
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Serialized the strict attributes(not the contextual info).
     *
     *
     * @return serialized JSONObject, <code>null</code> on fail.
     */
    @Override
    public synchronized JSONObject toJSON() {
        // Uses the full media JSON rather than the post form, which is what fromJSON reads back.
        JSONObject result = this.getJsonObject(false /*postObject*/);
        if (result == null) return null;

        return result;
    }

    /**
    *   Each post_info entry holds:
    *   type
    *   pageID
    *   accountID
    *   post
    */

    public JSONObject getJsonObject(boolean postObject){
        JSONObject json = new JSONObject();

        JSONArray jarray = new JSONArray();

        try {
            // When built from accounts, the array is also stored in postInfo, so each call
            // refreshes the cache.
            if (!deserialized) {
                final List<SocialAccount> post_info = profileManager.getCurrentProfile().getSocialAccounts();
                for(SocialAccount a: post_info) {
                    if(a.isInUse()){
                        if(a.canHandlePostObject(this)){
                            JSONObject postInfo = new JSONObject();
                            postInfo.put(ACCOUNT_ID, a.getId());
                            String type = a.getKind();
                            MitoNetworkPostCustomizations postCustomizations = a.getCustomPostCustomization();
                            // pageID is written when it differs from the account id, and always
                            // for tumblr and pinterest.
                            if (!a.getPageID().equals(a.getId()) || "tumblr".equals(type) || "pinterest".equals(type)){
                                postInfo.put(PAGE_ID, a.getPageID());
                            }
                            postInfo.put(TYPE, type);
                            postInfo.put(POST, postCustomizations.getPostJson());
                            jarray.put(postInfo);
                        }
                    }
                }
                postInfo = jarray.toString();
            } else {
                // Replays the stored array; the accounts' current state is not consulted.
                jarray = new JSONArray(postInfo);
            }

            json.put(POST_INFO, jarray);

            final JSONArray mediaStuff = new JSONArray();
            for (MediaObject media : mediaObjects) {
                // postObject picks the media form: getPostJson for sending, toJSON for storage.
                mediaStuff.put(postObject ? media.getPostJson() : media.toJSON());
            }

            json.putOpt(MEDIA, mediaStuff);
            json.putOpt(DEFAULT_TEXT, defaultText);

            if (defaultScheduleDate != null) {
                json.putOpt(POST_DATE, dateToString(defaultScheduleDate));
            } else {
                // Removing a key that a new object lacks changes nothing; post_date simply stays
                // out.
                json.remove(POST_DATE);
            }
            return json;
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        // Null on any failure, including a missing current profile.
        return null;
    }

    /**
    *   Creates the object from the JSON representation.
    *
    * @param json Representation to be used for recreating the object.
    */
    @Override
    public void fromJSON(JSONObject json) {
        try {
            // A missing post_info array throws before any field changes; a missing media array
            // throws after text, info and date are already set, leaving a partial object.
            final JSONArray j_post_info = json.getJSONArray(POST_INFO);
            deserialized = true;

            defaultText = json.optString(DEFAULT_TEXT);
            postInfo = j_post_info.toString();

            // An absent or unparsable post_date leaves the schedule null.
            defaultScheduleDate = stringToDate(json.optString(POST_DATE));

            final JSONArray mediaStuff = json.getJSONArray(MEDIA);

            // Appends to the existing list, so loading into an object that already holds media
            // keeps the old items.
            for (int i = 0; i < mediaStuff.length(); i++) {
                MediaObject mediaObject = MediaObject.makeMediaObjectFromJson(mediaStuff.getJSONObject(i));
                mediaObjects.add(mediaObject);
            }
        } catch (JSONException jsone) {
            Log.e("OBVARA ANDROID ", "Caught Exception", jsone);
            Crashlytics.getInstance().core.logException(jsone);
        }
    }

    @Override
    public JSONObject getPostJson() {
        JSONObject object = getJsonObject(true /*postObject*/);
        if (object == null) return null;
        // The sending form drops the default text but keeps post_info, media and date.
        object.remove(DEFAULT_TEXT);

        return object;
    }


    /**
     * Sets default schedule date
     * @param date
     */
    public void setDefaultScheduleDate(Date date) {
        defaultScheduleDate = date;
    }

    /**
     * Returns the default scheduled date
     */
    public Date getDefaultScheduleDate() {
        return defaultScheduleDate;
    }


    /**
     * Gets the list of media objects.
     */
    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    /**
     *
     * @param date String date representation on format : yyyy-MM-dd HH:mm:ss Z
     * @return a instance of Date corresponding to the member 'date'.
     */
    private Date stringToDate(String date) {
        // Same pattern and GMT zone as dateToString, so a written date reads back to the same
        // instant.
        final String format = "yyyy-MM-dd HH:mm:ss Z";
        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date result = null;

        try {
            // Parse errors are swallowed and give null.
            result = formatter.parse(date);
        } catch (ParseException ex) {

        }
        return result;
    }

    private String dateToString(Date date) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public boolean hasMediaObjects() {
        return mediaObjects != null && !mediaObjects.isEmpty();
    }

    public boolean canAddMediaObject() {

        if(mediaObjects.size() < MAX_CANT_MEDIA_POST_OBJECT){
            return true;
        }
        return false;
    }

    public void deleteMediaObjectById(String id) {
        // A cancel is sent for any id, local media or not.
        stopUpload(id);
        // we can not delete the element while iterate the collection so we have to get it first..
        MediaObject to_remove = null;
        // If several items share the id, the last one is removed; with no match, remove(null)
        // changes nothing.
        for (MediaObject o : mediaObjects) {
            if (o.getId().equals(id))
                to_remove = o;
        }
        mediaObjects.remove(to_remove);
        BroadcastSender.updateMediaObjectUI(this.getContext());
    }

    private void startUpload(){
        // Carries no file id; the service is only asked to process uploads.
        final Intent intent = new Intent(this.getContext(), MediaUploadService.class);
        intent.setAction("com.obvara.android.obvara.post.service.upload.media");
        this.getContext().startService(intent);
    }

    private void stopUpload(String fileId) {
        final Intent intent = new Intent(this.getContext(), MediaUploadService.class);
        // file_id tells the service which upload to cancel.
        intent.putExtra("file_id", fileId);
        intent.setAction("com.obvara.android.obvara.post.service.cancel.upload.media");
        this.getContext().startService(intent);
    }

    public void setDidShowHintInThisPost(boolean b){
        showHintInThisPost = b;
    }

    public boolean didShowHintInThisPost(){
        return showHintInThisPost;
    }

    public void overrideCustomTextsWithDefaultText() {
        Profile profile = profileManager.getCurrentProfile();
        if(profile!=null){
            List<SocialAccount> socialAccountsList = profile.getSocialAccounts();
            for (SocialAccount a : socialAccountsList){
                MitoNetworkPostCustomizations customPostCustomization = a.getCustomPostCustomization();
                // Every account gets the default text, inactive ones too.
                customPostCustomization.setCustomPostText(defaultText);
            }
        }
    }

    private void processHashtags(String defaultText) {
        HashtagsDAO hashtagsDAO = new HashtagsDAO(this.getContext());
        // The tag body needs at least one letter or underscore, so a pure number like #123 does
        // not match; the fullwidth sign is also accepted as a prefix, and lowercase and accented
        // letters may follow.
        String pattern = "(#|\uff03)([0-9A-Z_]*[A-Z_]+[a-z0-9_\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u00FF]*)";
        Pattern hashtagPattern = Pattern.compile(pattern,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = hashtagPattern.matcher(defaultText);
        while (matcher.find()) {
            // The match includes the leading sign, so tags are stored with it.
            String hashtag = matcher.group();
            if (hashtag.startsWith(" ")) {
                hashtag = hashtag.substring(1);
            }
            try {
                // Known tags are updated and new ones created with "user" and 1; a failure on one
                // tag is logged and the loop moves to the next.
                if (hashtagsDAO.existHashtag(hashtag))
                    hashtagsDAO.updateHashtag(hashtag);
                else
                    hashtagsDAO.createHashtag(hashtag,
                            "user", 1);
            } catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    public boolean doesPostTextOnNetworkMatchesLimit(SocialAccount s, int limit){
        MitoNetworkPostCustomizations customizations = s.getCustomPostCustomization();
        String text = this.getDefaultText();

        if(customizations != null){
            // Custom text wins only when it has non-blank content; otherwise the default text is
            // measured. Example: with limit 140, custom text of only spaces and a 150-character
            // default, the result is false.
            if(customizations.getCustomPostText() != null && !"".equals(customizations.getCustomPostText().trim())){
                text = customizations.getCustomPostText();
            }
        }

        // Null text is treated as within the limit.
        if(text == null){
            return true;
        }
        else if(text.length() <= limit){
            return true;
        }

        return false;
    }

    public String getDefaultText() {
        return defaultText;
    }


    /**
     * Implementers receive requests to delete the post; both methods take no arguments.
     */
    public interface MitoPostObjectListener {
        void onShouldDeletePostObject();

        void deletePostObject();
    }


} // end class
