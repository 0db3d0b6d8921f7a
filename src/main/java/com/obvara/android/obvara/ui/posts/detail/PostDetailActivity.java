/*
 * Shows one post in detail and lets the user reschedule, delete or retry it. Intent extras give
 * the post id, status, date, default message and content type, so the screen can draw before the
 * network responds. Three loaders, whose ids are the Loaders ordinals, send the detail, reschedule
 * and delete requests. Their results all come back through onLoadFinished, which refreshes the
 * views or closes the screen. The shared postStatus, postChanged and postDetail fields carry state
 * between the button handlers, the loader callbacks and the result this activity returns to its
 * caller.
 */
package com.obvara.android.obvara.ui.posts.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.http.HttpLoader;
import com.obvara.android.obvara.http.HttpResponse;
import com.obvara.android.obvara.model.Post;
import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.schedule.ScheduleDateFragment;
import com.obvara.android.obvara.util.PostDetailMediaPreviewUtils;
import com.obvara.android.obvara.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity will let the user see the information of a post in detail, also will let him, delete schedule post
 * give the opportunity to retry post with errors to look for the error message or simply post again.
 */
public class PostDetailActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<HttpResponse>,
        ScheduleDateFragment.ScheduleDateListener {

    /**
     * The tag to identify the fragment
     */
    public static final String SCHEDULE_FRAGMENT_TAG = "schedule_fragment_tag";

    /**
     * Bundle key that keeps the retry guard across activity recreation.
     */
    private static final String IS_RETRYING = "IS_RETRYING";
    public static final String POST_CONTENT_TYPE = "POST_CONTENT_TYPE";
    private PostDetailNetworksAdapter postsAdapter;
    private String postImplUrl;
    private String postId;
    private String postDateStr;
    private PostStatus postStatus;
    /**
     * Raw JSON text of the last detail response, which is handed to the retry screen. It is null
     * until a detail load has finished.
     */
    private String postDetail;
    /**
     * Set only after a successful reschedule. onBackPressed reads it to choose between RESULT_OK
     * and RESULT_CANCELED.
     */
    private boolean postChanged = false;
    public static final int NOTIFY_CHANGE_ON_POST = 405;
    public static final String POST_ID = "POST_ID";
    public static final String DEFAULT_MESSAGE_EXTRA = "default_message";
    public static final String POST_STATUS = "POST_STATUS";
    public static final String POST_DATE = "POST_DATE";
    public static final String DATE = "date";

    /**
     * Set to true on the first retry tap and saved in onSaveInstanceState, so later taps cannot
     * start a second retry screen.
     */
    private boolean isRetying;

    private static final int POST_RETRY_CODE = 123;
    private ListView postsInfoLv;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_RETRYING, isRetying);
    }

    /**
     * Extracts the post id from the intent and calls service to retrieve all
     * the data for the post detail, network posts will be loaded as well.
     * Once loaded post can be scheduled, deleted or retried by the user
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_detail_activity);

        // getExtras() is dereferenced directly, so the intent must carry extras.
        postImplUrl = this.getIntent().getExtras().getString("post_impl_url");
        postId = getIntent().getStringExtra(POST_ID);
        postDateStr = getIntent().getStringExtra(POST_DATE);
        postsInfoLv = (ListView) findViewById(R.id.postInfoLv);
        // The POST_STATUS extra must be the exact name of a PostStatus constant. valueOf throws
        // when the value is missing or unknown.
        postStatus = PostStatus.valueOf(getIntent().getStringExtra(POST_STATUS));

        final View retry = findViewById(R.id.post_detail_retry);
        retry.setOnClickListener(retryPostListener);
        final View delete = findViewById(R.id.post_detail_remove);
        delete.setOnClickListener(removeScheduledPostListener);

        final View schedule = findViewById(R.id.post_detail_schedule);
        schedule.setOnClickListener(schedulePostListener);

        postsAdapter = new PostDetailNetworksAdapter(this);
        postsInfoLv.setAdapter(postsAdapter);

        // This first pass uses only the intent data while the adapter is still empty, so the retry
        // button stays hidden until the loaded networks report errors.
        updateMessageDetails();

        if (savedInstanceState != null) {
            isRetying = savedInstanceState.getBoolean(IS_RETRYING, false);
        }


        String postType = getIntent().getStringExtra(POST_CONTENT_TYPE);

        // Without a content type extra, the icon keeps whatever the layout defines.
        if(postType!=null){
            ImageView imageView = (ImageView) findViewById(R.id.post_detail_type_icon);

            int resource = getPostResourceImageForType(postType);
            imageView.setImageResource(resource);
        }

        loadPostDetails();
    }

    /**
     * Maps a content type name to its icon; unknown or other types get the obvara icon.
     */
    private int getPostResourceImageForType(String postType) {

        //default is obvara icon
        int resourceId = R.drawable.obvara_icon;

        // The extra is compared with the enum's toString form. For example, "VIDEO" picks
        // video_attached, and any unmatched string keeps obvara_icon.
        if(Post.PostContentType.PHOTO.toString().equals(postType)){
            resourceId = R.drawable.image_attached ;
        }else if(Post.PostContentType.SONG.toString().equals(postType)){
            resourceId = R.drawable.song_attached ;
        }else  if(Post.PostContentType.VIDEO.toString().equals(postType)){
            resourceId = R.drawable.video_attached ;
        }

        return resourceId;
    }


    /**
     * click listener for remove scheduled post, just calls remove who deletes
     * it
     */
    private View.OnClickListener removeScheduledPostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            removePost(postId);
        }
    };

    /**
     * click listener for schedule post, opens the schedule date picker
     */
    private View.OnClickListener schedulePostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scheduleThisPost();
        }
    };

    /**
     * The date fragment reports back through the ScheduleDateListener callbacks on this activity.
     * Because the transaction is on the back stack, Back removes the fragment before it closes the
     * activity.
     */
    private void scheduleThisPost() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
        ScheduleDateFragment fragment = ScheduleDateFragment.getInstance();
        fragment.useSimpleCancel(true);
        ft.add(R.id.my_post_detail_fragment, fragment, SCHEDULE_FRAGMENT_TAG);
        ft.addToBackStack(SCHEDULE_FRAGMENT_TAG);
        ft.commit();

    }

    /**
     * click listener that opens the post screen to retry the post
     */
    private View.OnClickListener retryPostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isRetying) {
                isRetying = true;
                Intent intent = new Intent();
                intent.setClass(getInstance(), ObvaraPostActivity.class);

                intent.putExtra("ACTION", "RETRY_ACTION");
                intent.putExtra("post_impl_url", postImplUrl);
                // If the detail has not loaded yet, this extra is null.
                intent.putExtra("post_detail", postDetail);

                PostDetailActivity.this.startActivityForResult(intent, POST_RETRY_CODE);

              MitoAnimationHelper.slideIn(getInstance());
            }
        }
    };


    @Override
    public void onBackPressed() {

        // The result code is set before super.onBackPressed, which may finish the activity, so the
        // caller receives it.
        if(!postChanged){
            setResult(RESULT_CANCELED);
        }else{
            setResult(RESULT_OK);
        }

        super.onBackPressed();

        MitoAnimationHelper.slideOut(this);
    }

    /**
     * set all the text views with the post info depending of the same
     */
    private void updateMessageDetails() {
        String defaultMessage = getIntent().getExtras().getString(DEFAULT_MESSAGE_EXTRA);
        ((TextView) findViewById(R.id.post_detail_message)).setText(defaultMessage);
        ((TextView) findViewById(R.id.post_detail_date)).setText(postDateStr);
        final View schedule = findViewById(R.id.post_detail_schedule);
        // The schedule button appears only for DELETED or SCHEDULED posts.
        if (PostStatus.DELETED.equals(postStatus) || PostStatus.SCHEDULED.equals(postStatus)) {
            schedule.setVisibility(View.VISIBLE);
        } else{
            schedule.setVisibility(View.GONE);
        }
        final View delete = findViewById(R.id.post_detail_remove);
        final View retry = findViewById(R.id.post_detail_retry);
        // Delete and retry are never visible together. Delete is shown only for scheduled posts.
        // For any other status, retry depends on whether the adapter reports network posts with
        // errors.
        if (PostStatus.SCHEDULED.equals(postStatus)) {
            delete.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            if (postsAdapter.hasPosWithErrors()) {
                retry.setVisibility(View.VISIBLE);
            } else {
                retry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reschedules the post on the date chosen in the schedule fragment,
     * the date is sent formatted in GMT
     */
    @Override
    public void onSchedulePostOnDate(Date date) {
        // Locale.US keeps the digits and text in ASCII. With the GMT time zone the Z part always
        // formats as "+0000", for example "yyyy-MM-dd 14:30:00 +0000".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String formatedDate =dateFormat.format(date);

        AuthenticationManager authenticationManager = AuthenticationManagerFactory
                .getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();
        Profile currentProfile = UserProfileManager.getInstance(this).getCurrentProfile();
        String organizationID = currentProfile.getOrganizationID();
        String groupID = currentProfile.getGroupID();
        Bundle request = RequestsHelper.getReSchedulePostRequest(accessToken, userId, organizationID, groupID, postId, formatedDate);
        // restartLoader drops any earlier loader with this id, so the new request bundle is used
        // even after an earlier reschedule.
        getSupportLoaderManager().restartLoader(Loaders.RESCHEDULE_POST.ordinal(), request, this);
    }

    @Override
    public void onScheduleDismiss() {

    }

    @Override
    public void onSchedulePostNow() {

    }

    /**
     * call the backend for deleting a scheduled post
     * 
     * @param post
     *            the post id to be deleted
     */
    private void removePost(String post) {

        AuthenticationManager authenticationManager = AuthenticationManagerFactory
                .getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();
        Profile currentProfile = UserProfileManager.getInstance(this).getCurrentProfile();
        String organizationID = currentProfile.getOrganizationID();
        String groupID = currentProfile.getGroupID();
        Bundle request = RequestsHelper.getDeletePostRequest(accessToken, userId, organizationID, groupID, post);
        // The delete loader reports its result through onLoadFinished, which closes the screen
        // once the server confirms the deletion.
        getSupportLoaderManager().restartLoader(Loaders.DELETE_POST.ordinal(), request, this);

    }

    /**
     * call the function that should retrieve the post info and loads the
     * list,
     */
    private void loadPostDetails() {
        // The device locale, in a form such as "en_US", is sent with the request.
        Locale current = getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory
                .getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        String userId = authenticationManager.getUserID();
        Profile currentProfile = UserProfileManager.getInstance(this).getCurrentProfile();
        String organizationID = currentProfile.getOrganizationID();
        String groupID = currentProfile.getGroupID();
        Bundle request = RequestsHelper.getPostDetailRequest(accessToken, userId, organizationID, groupID, postId,
                current.toString());
        getSupportLoaderManager().restartLoader(Loaders.LOAD_POST_DETAIL.ordinal(), request, this);
    }

    /**
     * Creates an http loader for any of this view's loaders when the request
     * has an uri
     */
    @Override
    public Loader<HttpResponse> onCreateLoader(int id, Bundle args) {
        // Returns null for an unknown id, or when the bundle lacks the uri key that HttpLoader
        // needs.
        Loader<HttpResponse> loader = null;
        if ((Loaders.LOAD_POST_DETAIL.ordinal() == id || Loaders.RESCHEDULE_POST.ordinal() == id
                || Loaders.DELETE_POST.ordinal() == id) && args != null
                && args.containsKey("com.obvara.android.arg.uri")) {
            loader = new HttpLoader(this, args);
            if (Loaders.DELETE_POST.ordinal() == id) {
                ((HttpLoader) loader).setLoadingTemporalmessage(R.string.removing_post);
            }
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<HttpResponse> arg0) {

    }

    /**
     * when the loads are done, is time to format the data that was loaded,
     */
    @Override
    public void onLoadFinished(Loader<HttpResponse> loader, HttpResponse result) {
        int statusCode = result.getCode();
        // Any status code other than 200 is ignored, and the screen stays as it is.
        if (statusCode == 200) {

            try {

                // The body is parsed here for every loader, so an invalid body skips all branches
                // and only the exception is logged.
                final JSONObject response = new JSONObject(result.getData());
                if (loader.getId() == Loaders.LOAD_POST_DETAIL.ordinal()) {
                    // updateMessageDetails runs again after parsing, because the network list is
                    // filled after parsePostResponse's own refresh and the retry button depends on
                    // it. A response that fails to parse closes the screen.
                    if (parsePostResponse(result)) {
                        updateMessageDetails();
                    } else {
                        finishOKWithSlide();
                    }

                } else if (loader.getId() == Loaders.RESCHEDULE_POST.ordinal()) {
                    // The detail is loaded again so the date and networks show the new schedule,
                    // and the caller gets RESULT_OK on back.
                    postChanged = true;
                    postStatus = PostStatus.SCHEDULED;
                    loadPostDetails();

                } else if (loader.getId() == Loaders.DELETE_POST.ordinal()) {
                    // The status is recorded as DELETED before the flag is read. The screen closes
                    // only when post.deleted is true.
                    postStatus = PostStatus.DELETED;
                    final JSONObject deleted = response.getJSONObject(DeleteResponseI.POST);
                    boolean wasDeleted = deleted.optBoolean(DeleteResponseI.DELETED);

                    if (wasDeleted) {
                        finishOKWithSlide();
                    }
                }
            } catch (JSONException e) {
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    /**
     * parses the post detail response into the views, returns false if it
     * could not be parsed
     */
    private boolean parsePostResponse(HttpResponse result) {
        JSONObject response;
        try {
            // postDetail is stored before parsing, so it keeps the raw text even when a later step
            // fails.
            postDetail = result.getData();
            response = new JSONObject(postDetail);
            // optString returns "" for a missing key, and parse rejects "", so a response without
            // a date counts as unparseable.
            String dateString = response.optString(DATE);
            if(dateString!=null){
                // The server date must match this pattern, for example "2020-01-31 14:30:00
                // +0000". It is then formatted again using the localized form of the same pattern.
                SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z" , Locale.getDefault() );
                Date date = df.parse(dateString);
                df.applyPattern( df.toLocalizedPattern() );
                postDateStr =  df.format(date);
            }
            // This refresh comes before createNetworks, so the adapter still holds the previous
            // items here.
            updateMessageDetails();
            if (response.has(PostDetailI.MEDIA)) {
                createMedia(response);
            } else {
                hideMedia();
            }
            // getJSONArray throws when "networks" is missing or is not an array, and this method
            // then returns false.
            createNetworks(response.getJSONArray(PostDetailI.NETWORKS));
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            // any parse failure makes the caller finish the activity with ok code
            return false;
        }
        return true;
    }

    /**
     * once the retry screen returns, passes its result on and finishes
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the retry screen other than cancel is passed on as RESULT_OK. The
        // activity finishes either way, so the caller reloads or keeps its list.
        if (requestCode == POST_RETRY_CODE) {
            if (resultCode != RESULT_CANCELED) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    public interface PostDetailI {
         String MEDIA = "media";
         String NETWORKS = "networks";
         String NETWORK_USER_ID = "networkUserId";
         String NETWORK_PAGE_ID = "networkPageId";
         String NETWORK_ID = "networkId";

        String HAS_YOUTUBE_VIDEO = "has_youtube_video";
        String HAS_SONG = "has_song";
        String HAS_VIDEO = "has_video";
        String HAS_PHOTO = "has_photo";
    }

    public interface MediaDetailI {
         String TYPE = "type";
         String LINK = "link";
         String TITLE = "title";
         String DESCRIPTION = "description";
         String EXTRA = "extra";
         String PREVIEW_IMG = "preview_img";
         String RAW = "raw";
    }

    public interface DeleteResponseI {
         String DELETED = "deleted";
         String POST = "post";
    }

    /**
     * Each ordinal is used as a loader id, so reordering these constants changes the ids that
     * onCreateLoader and onLoadFinished compare.
     */
    public static enum Loaders {
        LOAD_POST_DETAIL, RESCHEDULE_POST, DELETE_POST;
    }

    /**
     * One AccountPostDetail is created per array element. If any element fails, for example with
     * an unknown post_status, setItems is skipped and the adapter keeps its old items. The list
     * height is recomputed in both cases.
     */
    private void createNetworks(JSONArray networks) {
        try {
            List<AccountPostDetail> networkItems = new ArrayList<>();
            for (int i = 0; i < networks.length(); i++) {
                JSONObject network = networks.getJSONObject(i);
                networkItems.add(new AccountPostDetail(network));
            }
            postsAdapter.setItems(networkItems);
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        ViewUtils.setListViewHeightBasedOnChildren(postsInfoLv);
    }

    /**
     * shows the media preview of the post, with a play icon for songs and
     * videos and the preview image for photos and youtube videos.
     *
     * @param post object with all the data of the post
     */
    private void createMedia(final JSONObject post) {

        // If "media" is not an array, optJSONArray returns null and the loop throws.
        // parsePostResponse catches that and treats the response as unparseable.
        final JSONArray media = post.optJSONArray(PostDetailI.MEDIA);
        for (int i = 0; i < media.length(); i++) {
            JSONObject mediaObject = media.optJSONObject(i);
            if (mediaObject != null) {
                // The has_* flags come from the post, not from the media item, so each item
                // updates the same views and the last item's preview and tag win.
                boolean hasSong = post.optBoolean(PostDetailI.HAS_SONG);
                boolean hasVideo = post.optBoolean(PostDetailI.HAS_VIDEO);
                boolean hasPhoto = post.optBoolean(PostDetailI.HAS_PHOTO);
                boolean hasYoutubeVideo = post.optBoolean(PostDetailI.HAS_YOUTUBE_VIDEO);
                String previewImg = mediaObject.optString(MediaDetailI.PREVIEW_IMG);

                ImageView playBtn = (ImageView) findViewById(R.id.media_play_icon);
                if (hasVideo || hasSong || hasYoutubeVideo) {
                    playBtn.setVisibility(View.VISIBLE);
                    showMedia();
                }

                NetworkImageView previewMedia = (NetworkImageView) findViewById(R.id.media_image);
                // A YouTube video keeps a visible play button with the YouTube icon. A plain video
                // or song instead shows a fixed preview image, hides the spinner and hides the
                // play button again.
                if (hasYoutubeVideo) {
                    playBtn.setImageDrawable(getResources().getDrawable(R.drawable.youtube_play_button));
                } else if (hasVideo || hasSong) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    previewMedia.setImageResource(R.drawable.video_preview);
                    playBtn.setVisibility(View.GONE);
                }

                boolean showPreviewImg = false;
                if (previewImg != null && previewImg.length() > 0) {
                    showPreviewImg = true;
                }
                // The tag is the media JSON that previewMediaListener passes on when the preview
                // is tapped.
                previewMedia.setTag(mediaObject);
                // A remote image is loaded only for photos and YouTube videos that have a
                // non-empty preview_img. Songs and plain videos never use it.
                if ((hasYoutubeVideo && showPreviewImg) || (hasPhoto && showPreviewImg)) {
                    previewMedia.setImageUrl(
                            previewImg,
                            ObvaraRequestQueue.getInstance(PostDetailActivity.this).getImageLoader());

                    showMedia();
                }


            }

        }
    }

    /**
     * The preview only becomes tappable once the media block is shown.
     */
    private void showMedia() {
        ((RelativeLayout) findViewById(R.id.media_base)).setVisibility(View.VISIBLE);
        findViewById(R.id.media_image).setOnClickListener(previewMediaListener);
    }

    /**
     * Clearing the tag makes any later tap on the preview do nothing.
     */
    private void hideMedia() {
        ((RelativeLayout) findViewById(R.id.media_base)).setVisibility(View.GONE);
        ((NetworkImageView) findViewById(R.id.media_image)).setTag(null);
    }


    private View.OnClickListener previewMediaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag means no media was set, or hideMedia cleared it, so the tap is ignored.
            Object tag = v.findViewById(R.id.media_image).getTag();
            if (tag != null) {
                PostDetailMediaPreviewUtils.previewMedia(PostDetailActivity.this, (JSONObject)tag);
            }
        }
    };


    @Override
    public String getScreenName() {
        return "post_detail";
    }
}
