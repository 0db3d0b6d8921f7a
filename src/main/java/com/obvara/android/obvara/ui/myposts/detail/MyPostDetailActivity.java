/*
 * Shows the details of one of the user's posts and lets them reschedule it, remove a scheduled
 * post or retry the networks that failed. onCreate reads the message, date, status, id and socket
 * URL from the launching intent, and every onResume fetches fresh details through a POST
 * HttpLoader. onLoadFinished routes each result by loader id: detail results are parsed into the
 * media preview, the per-network status row and the error list, while reschedule and remove
 * results update postStatus, set postChanged and trigger a detail reload. The networksError map is
 * shared between the activity and NetworkErrorAdapter. It drives the error list, the retry button
 * and the networks handed to ObvaraPostActivity.
 */
package com.obvara.android.obvara.ui.myposts.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.post.ObvaraPostActivity;
import com.obvara.android.obvara.ui.media.IntentMediaBuilder;
import com.obvara.android.obvara.ui.schedule.ScheduleDateFragment;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.authentication.AuthenticationManager;
import com.obvara.android.mito.authentication.AuthenticationManagerFactory;
import com.obvara.android.mito.http.ObvaraResponse;
import com.obvara.android.mito.http.HttpLoader;
import com.obvara.android.mito.model.Post;
import com.obvara.android.mito.model.search.FlickrSearchResult;
import com.obvara.android.mito.model.search.GroovesharkSearchResult;
import com.obvara.android.mito.model.search.YouTubeSearchResult;
import com.obvara.android.mito.post.MitoMediaObject;
import com.obvara.android.mito.ui.MitoActivityIndicator;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.ViewUtils;
import com.obvara.android.mito.webservice.WSHelper;
import com.obvara.android.mito.widgets.Observable;
import com.obvara.android.mito.widgets.Observer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each loader id is the ordinal of a Loaders constant, and all three ids share this activity as
 * their callbacks, so onCreateLoader and onLoadFinished must dispatch on that id.
 */
public class MyPostDetailActivity extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<ObvaraResponse>, ScheduleDateFragment.ScheduleDateListener, Observable {

    /**
     * Keyed by network name in insertion order; createNetworks puts one entry per network, so a
     * reload replaces entries with the same name but does not clear the map first.
     */
    private LinkedHashMap<String, PostDetailInfo> networksInfo;
    private ListView postErrorList;
    private LinearLayout postInfoList;
    private String postMessage;
    private String postId;
    private String postDateStr;
    private MitoActivityIndicator activityIndicator;
    private NetworkErrorAdapter errorsAdapter;
    private String postStatus;
    /**
     * Starts from the intent extra and is overwritten only by a non-empty socket_url in a detail
     * response; it is forwarded to the retry screen when non-null.
     */
    private String postSocketURL;
    /**
     * Known only after a detail response supplies a non-empty post_impl_url, so a retry started
     * before the first load finishes does not carry it.
     */
    private String postImplURL;
    /**
     * Set after any reschedule or remove result, successful or not, and turned into RESULT_OK by
     * onBackPressed so the caller knows to refresh.
     */
    private boolean postChanged = false;

    /**
     * Blocks a second retry launch while ObvaraPostActivity is open; saved in onSaveInstanceState
     * so a recreated activity keeps the block.
     */
    private boolean isRetying;

    private static final String IS_RETRYING = "IS_RETRYING";

    public static final String POST_MESSAGE = "POST_MESSAGE";
    public static final String POST_DATE = "POST_DATE";
    public static final String POST_ID = "POST_ID";
    public static final String POST_STATUS = "POST_STATUS";
    public static final String POST_CONTENT_TYPE = "POST_CONTENT_TYPE";
    public static final String POST_SOCKET_URL = "POST_SOCKET_URL";

    /**
     * Ordinals give the ids LOAD_POST_DETAIL = 0, RESCHEDULE_POST = 1 and REMOVE_SCHEDULED_POST =
     * 2; every use goes through ordinal(), so reordering keeps the code consistent.
     */
    public enum Loaders {LOAD_POST_DETAIL, RESCHEDULE_POST, REMOVE_SCHEDULED_POST }

    /**
     * Maps a network name to its error text ("" when the server gave none) for every network that
     * is neither posted, scheduled nor deleted; it is the same instance the adapter reads, so it
     * is cleared and refilled rather than replaced.
     */
    LinkedHashMap<String, String> networksError;

    public static final String SCHEDULE_FRAGMENT_TAG = "schedule_fragment_tag";

    // Code used to indicate that this activity has been changed
    public static final int NOTIFY_CHANGE_ON_POST = 405;

    /**
     * Request code for the retry screen, matched in onActivityResult to finish this activity when
     * that screen returns.
     */
    private static final int POST_RETRY_CODE = 123;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_RETRYING, isRetying);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_detail_activity);
        // Reset first so a fresh start is never blocked; the saved value, if any, is restored
        // below.
        isRetying = false;

        networksInfo = new LinkedHashMap<String, PostDetailInfo>();
        networksError = new LinkedHashMap<>();
        activityIndicator = new MitoActivityIndicator(this);

        postId = getIntent().getStringExtra(POST_ID);
        postMessage = getIntent().getStringExtra(POST_MESSAGE);
        postDateStr = getIntent().getStringExtra(POST_DATE);
        postStatus = getIntent().getStringExtra(POST_STATUS);
        postSocketURL = getIntent().getStringExtra(POST_SOCKET_URL);
        // Cleared here because only a detail response can provide it.
        postImplURL = null;

        // Runs before any response arrives, so the retry button starts hidden because
        // networksError is still empty; it calls equals on postStatus, so the POST_STATUS extra
        // must be present.
        updateMessageDetails();

        if (savedInstanceState != null) {
            isRetying = savedInstanceState.getBoolean(IS_RETRYING, false);
        }
        postInfoList = (LinearLayout) findViewById(R.id.post_detail_networks_list);
        postErrorList = (ListView) findViewById(R.id.post_detail_networks_error_list);
        errorsAdapter = new NetworkErrorAdapter();
        postErrorList.setAdapter(errorsAdapter);
        // Hands the adapter the same map the activity fills, so createNetworks only has to call
        // notifyDataSetChanged.
        errorsAdapter.setItems(networksError);
        findViewById(R.id.post_detail_retry).setOnClickListener(retryPostListener);
        findViewById(R.id.post_detail_remove).setOnClickListener(removeScheduledPostListener);
        findViewById(R.id.post_detail_schedule).setOnClickListener(schedulePostListener);
        String contentType = getIntent().getStringExtra(POST_CONTENT_TYPE);
        // The type icon is set only when the launcher passed a content type; otherwise the
        // layout's own image stays.
        if (contentType != null) {
            ImageView postTypeIcon = (ImageView) findViewById(R.id.post_detail_type_icon);
            int res = getPostResourceImageForType(contentType);
            postTypeIcon.setImageResource(res);
        }

    }


    /**
     * The literal is compared against the argument, so a null or unknown type falls back to
     * obvara_icon.
     */
    private int getPostResourceImageForType(String postContentType) {
       // Compares each constant's string form with the argument, in the order PHOTO, SONG, VIDEO;
       // a matching SONG value gives song_attached, while null or any unmatched value gives
       // obvara_icon.
       return  Post.PostContentType.PHOTO.toString().equals(postContentType) ? R.drawable.image_attached :
                Post.PostContentType.SONG.toString().equals(postContentType) ? R.drawable.song_attached :
                        Post.PostContentType.VIDEO.toString().equals(postContentType) ? R.drawable.video_attached : R.drawable.obvara_icon;
    }

    private View.OnClickListener removeScheduledPostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The indicator shown here is hidden only when the detail reload that follows the
            // remove result finishes.
            activityIndicator.setTemporalMessage(getResources().getString(R.string.removing_post));
            activityIndicator.show();
            removeScheduledPost(postId);
        }
    };


    private View.OnClickListener schedulePostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scheduleThisPost();

        }
    };


    private void scheduleThisPost()
    {
        // Adds the date picker over my_post_detail_fragment and puts it on the back stack, so the
        // back button dismisses the picker before it leaves this screen.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.start, 0, 0, R.anim.end);
        ScheduleDateFragment fragment = ScheduleDateFragment.getInstance();
        // The simple cancel mode is set before the fragment is added, so the picker opens with it
        // already in place.
        fragment.useSimpleCancel(true);
        ft.add(R.id.my_post_detail_fragment, fragment, SCHEDULE_FRAGMENT_TAG);
        ft.addToBackStack(SCHEDULE_FRAGMENT_TAG);
        ft.commit();

    }

    private View.OnClickListener retryPostListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Once set, the flag stays true for this instance; the activity finishes when the
            // retry screen returns, so a second tap cannot start another retry.
            if (!isRetying) {
                isRetying = true;
                Intent intent = new Intent();
                intent.setClass(getInstance(), ObvaraPostActivity.class);
                intent.putExtra("ACTION", "RETRY_ACTION");
                // Only the failed networks are retried, passed in the order createNetworks found
                // them.
                intent.putStringArrayListExtra("networks_extra", new ArrayList<String>(networksError.keySet()));
                intent.putExtra("post_id", postId);
                // The optional URLs are added only when known, so the retry screen can tell a
                // missing value from an empty one.
                if (postSocketURL != null) {
                    intent.putExtra("socket_url", postSocketURL);
                }
                if (postImplURL != null) {
                    intent.putExtra("post_impl_url", postImplURL);
                }
                startActivityForResult(intent, POST_RETRY_CODE);
                MitoAnimationHelper.slideIn(getInstance());
            }
        }
    };


    @Override
    public void onBackPressed() {
        // RESULT_OK only if a reschedule or remove completed during this visit; a plain look at
        // the post returns RESULT_CANCELED.
        if (!postChanged) {
            setResult(RESULT_CANCELED);
        }
        else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    @Override
    public String getScreenName() {
        return "post_detail";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details are reloaded on every resume, so returning from a media preview or any other
        // activity shows the latest server state.
        activityIndicator.show();
        loadPostDetails();
    }

    private void updateMessageDetails(){
        TextView postDetailMessageTv = (TextView) findViewById(R.id.post_detail_message);
        postDetailMessageTv.setText(postMessage);
        TextView postDetailDateTv = (TextView) findViewById(R.id.post_detail_date);
        postDetailDateTv.setText(postDateStr);


        View scheduleView =     findViewById(R.id.post_detail_schedule);
        // "DELETED" or "SCHEDULED" shows the schedule button and only "SCHEDULED" shows the remove
        // button; any other status, for example "POSTED", hides both.
        if (postStatus.equals("DELETED") || postStatus.equals("SCHEDULED") ) {
            scheduleView.setVisibility(View.VISIBLE );
        }
        else {
            scheduleView.setVisibility(View.GONE );
        }
        View removeView =     findViewById(R.id.post_detail_remove);
        if (postStatus.equals("SCHEDULED") ) {
            removeView.setVisibility(View.VISIBLE );
        }
        else {
            removeView.setVisibility(View.GONE );
        }

        View detailRetry = findViewById(R.id.post_detail_retry);
        // The retry button appears when at least one network landed in networksError.
        if (networksError.size() > 0) {
            detailRetry.setVisibility(View.VISIBLE);
        }
        else {
            detailRetry.setVisibility(View.GONE);
        }

    }


    /**
     * @see com.obvara.android.obvara.ui.schedule.ScheduleDateFragment.ScheduleDateListener#onSchedulePostOnDate(java.util.Date)
     */
    public void onSchedulePostOnDate(Date date) {

        activityIndicator.show();
        // The chosen date is sent as GMT with a numeric offset (+0000) and US digits, so the
        // request string does not depend on the device locale or time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(gmtTime);
        String deliveryDate = sdf.format(date);
        // The locale's toString form, such as "en_US", goes with the request alongside the access
        // token.
        Locale currentLocale = getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        Bundle args = WSHelper.getReSchedulePostRequest(accessToken, postId, deliveryDate, currentLocale.toString());

        // restartLoader discards any earlier loader with this id, so choosing another date sends a
        // new request instead of replaying the old result.
        getSupportLoaderManager().restartLoader(Loaders.RESCHEDULE_POST.ordinal(), args, this);

    }

    private void removeScheduledPost( String postId )
    {
        Locale currentLocale = getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        // The request bundle carries the uri and params keys that onCreateLoader reads.
        Bundle args = WSHelper.getRemoveSchedulePostRequest(accessToken, postId, currentLocale.toString());
        getSupportLoaderManager().restartLoader(Loaders.REMOVE_SCHEDULED_POST.ordinal(), args, this);
    }

    /**
     * @see com.obvara.android.obvara.ui.schedule.ScheduleDateFragment.ScheduleDateListener#onSchedulePostNow()
     */
    public void onSchedulePostNow() {
        // Never for post detail

    }

    /**
     * @see com.obvara.android.obvara.ui.schedule.ScheduleDateFragment.ScheduleDateListener#onScheduleDismiss()
     */
    public void onScheduleDismiss() {
    }


    /**
     * Observers are keyed by class name, so a second instance of a class that is already
     * registered is ignored.
     */
    public void addObserver(Observer o) {
        // Keep the classname used to avoid listeners to suscribe twice.
        if ( !mObservers.containsKey(o.getClass().getName())) {
            mObservers.put(o.getClass().getName(), o);
        }
    }

    /**
     * Removes whatever observer is registered under the argument's class name, which need not be
     * the same instance.
     */
    public void removeOnBackPressedListener(Observer listener) {
        mObservers.remove(listener.getClass().getName());
    }

    public void notifyObservers() {
        for(Observer o : mObservers.values()) {
            o.update();
        }
    }


    /**
     * restartLoader forces a new request each call, even when a detail loader already holds a
     * result.
     */
    private void loadPostDetails(){
        //Load latest posts
        Locale currentLocale = getResources().getConfiguration().locale;
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        String accessToken = authenticationManager.getAccessToken();
        Bundle args = WSHelper.getDetailPostRequest(accessToken, postId, currentLocale.toString());
        getSupportLoaderManager().restartLoader(Loaders.LOAD_POST_DETAIL.ordinal(), args, this);
    }


    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<ObvaraResponse> onCreateLoader(int id, Bundle args) {
        // Returns null for an unknown id or for args without the uri key; all three known requests
        // use the same POST loader built from the uri and params in the bundle.
        HttpLoader loader = null;
        if ((Loaders.LOAD_POST_DETAIL.ordinal() == id || Loaders.RESCHEDULE_POST.ordinal() == id || Loaders.REMOVE_SCHEDULED_POST.ordinal() == id) && args != null && args.containsKey("com.obvara.android.arg.uri")) {
            Uri uri = args.getParcelable("com.obvara.android.arg.uri");
            Bundle params = args.getParcelable("com.obvara.android.arg.params");
            loader = new HttpLoader(this, HttpLoader.HTTPVerb.POST, uri, params);
        }
        return loader;

    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<ObvaraResponse> loader, ObvaraResponse loaderResponse) {
        // A detail response that fails to parse closes the screen; on success the buttons are
        // refreshed again, because the refresh inside parsePostsResponse ran before networksError
        // was rebuilt.
        if (loader.getId() == Loaders.LOAD_POST_DETAIL.ordinal() ) {
            boolean validResponse  = parsePostsResponse(loaderResponse);
            activityIndicator.hide();
            if (!validResponse){
                finish();
            }
            else{
                updateMessageDetails();
            }
        }
        else if (loader.getId() == Loaders.RESCHEDULE_POST.ordinal() ) {
            // postChanged is set even when the reschedule parse fails; the status becomes
            // "SCHEDULED" only on success, and the reload then refreshes the buttons and hides the
            // indicator.
            boolean scheduled  = parseReScheduleResponse(loaderResponse);
                postChanged = true;
                if (scheduled)
                {
                    postStatus = "SCHEDULED";
                }
                loadPostDetails();
        }
        else if (loader.getId() == Loaders.REMOVE_SCHEDULED_POST.ordinal() ) {
            // As with rescheduling, a failed parse keeps the old status, but the post still counts
            // as changed and the details are reloaded.
            boolean removed  = parseRemovedScheduleResponse(loaderResponse);
            postChanged = true;
            if (removed)
            {
                postStatus = "DELETED";
            }
            loadPostDetails();
        }

    }
    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<ObvaraResponse> loader) {
        // no op
    }

    private boolean parseRemovedScheduleResponse(ObvaraResponse loaderResponse) {
        // False for a null or empty body, for unparsable JSON and for a body without a boolean
        // "result".
        boolean result = false;
        if ((loaderResponse != null) && (loaderResponse.getData() != null) && (loaderResponse.getData().length() != 0)) {
            try {
                JSONObject json = new JSONObject(loaderResponse.getData());
                result = json.optBoolean( "result", false);

            }
            catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }
        }
        return result;

    }
    /**
     * True only if every value in "networks" is a non-zero int: {"a":1,"b":0} gives false, and an
     * empty object gives true. A body without "networks" makes getJSONObject throw, and the catch
     * leaves the result false.
     */
    private boolean parseReScheduleResponse(ObvaraResponse loaderResponse) {
        boolean result = false;
        if ((loaderResponse != null) && (loaderResponse.getData() != null) && (loaderResponse.getData().length() != 0)) {
            try {
                JSONObject json = new JSONObject(loaderResponse.getData());
                JSONObject networks = json.getJSONObject("networks");
                if (networks != null)
                {
                    //Check that every network reports a non-zero value
                    result = true;
                    Iterator<String> iter = networks.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (networks.optInt(key, 0) == 0)
                        {
                            result = false;
                            break;
                        }
                    }
                }
                else{
                    result = true;
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }


        }
        return result;
    }

    /**
     * Returns true only when the body has both a "post" object and a "network" array;
     * getJSONObject and getJSONArray throw when either is missing, and the catch keeps false,
     * which makes onLoadFinished finish the activity.
     */
    private boolean parsePostsResponse(ObvaraResponse loaderResponse) {
        boolean result = false;
        if ((loaderResponse != null) && (loaderResponse.getData() != null) && (loaderResponse.getData().length() != 0)) {
            try {
                JSONObject json = new JSONObject(loaderResponse.getData());
                JSONObject post = json.getJSONObject("post");
                if (post != null)
                {
                    // A URL replaces the stored one only when it is non-empty, so a blank value
                    // from the server keeps the intent's value.
                    if (post.has("socket_url")){
                        String surl =  post.optString( "socket_url", null);
                        if (surl != null && surl.length() > 0){
                            postSocketURL = surl;
                        }
                    }
                    if (post.has("post_impl_url")){
                        String purl =  post.optString( "post_impl_url", null);
                        if (purl != null && purl.length() > 0){
                            postImplURL = purl;
                        }
                    }
                    String dateStr = post.optString( "date", null);

                    if (dateStr != null)
                    {
                        // The server date is parsed as "yyyy-MM-dd HH:mm:ss Z" in GMT, then
                        // reformatted with the default formatter's localized pattern in the device
                        // locale and time zone. A parse error throws ParseException and fails the
                        // whole response.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                        TimeZone gmtTime = TimeZone.getTimeZone("GMT");
                        sdf.setTimeZone(gmtTime);
                        Date date = sdf.parse(dateStr);
                        sdf = new SimpleDateFormat();
                        sdf.applyPattern(sdf.toLocalizedPattern());
                        postDateStr = sdf.format(date);
                    }
                    //update message details
                    updateMessageDetails();
                    // A missing "media" object hides the preview area so no stale media from an
                    // earlier load stays visible.
                    JSONObject media = post.optJSONObject("media");
                    if (media != null)
                    {
                        createMedia(media);
                    }
                    else {
                        hideMedia();
                    }

                }

                JSONArray networks = json.getJSONArray("network");
                // createNetworks handles its own errors, so once this line is reached the response
                // counts as valid.
                createNetworks(networks);
                result = true;


            }
            catch (Exception e) {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);
            }


        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == POST_RETRY_CODE) {
            if (resultCode != RESULT_CANCELED) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private void createNetworks(JSONArray networks)
    {

        // Only a null array hides the lists; an empty array clears them and leaves them visible
        // but empty.
        if (networks == null)
        {
            findViewById(R.id.post_detail_networks_list).setVisibility(View.GONE);
            postErrorList.setVisibility(View.GONE);

        }
        else{
            // Rows and errors are cleared before the refill so a reload does not duplicate
            // networks.
            postInfoList.removeAllViews();
            networksError.clear();
            try {
                for (int i = 0; i < networks.length(); i++) {
                    JSONObject jo = networks.getJSONObject(i);
                    // getString throws when "name" is missing; the catch below stops the loop, so
                    // rows already added stay and the rest are skipped, while the refresh steps
                    // after the catch still run.
                    String kind = jo.getString("name");
                    boolean posted = jo.optBoolean("posted", false);
                    String statusId = jo.optString("status_id", null);
                    boolean scheduled = jo.optBoolean("scheduled", false);
                    boolean deleted = jo.optBoolean("deleted", false);
                    String error = jo.optString("error", null);
                    PostDetailInfo pi = new PostDetailInfo(kind);
                    pi.setPosted(posted);
                    pi.setStatusId(statusId);
                    pi.setScheduled(scheduled);
                    pi.setDeleted(deleted);
                    pi.setErrorMessage(error);
                    networksInfo.put(kind, pi);
                    PostNetworkInfoItem item = new PostNetworkInfoItem(this.getInstance());
                    item.getNetworkImage().setImageDrawable(getPostResourceImageForNetwork(kind));
                    // The status icon goes by priority: an error shows canceled_icon, otherwise
                    // posted shows check_icon, otherwise the icon is INVISIBLE so the row keeps
                    // its layout width.
                    if (error != null) {
                        item.getNetworkStatus().setVisibility(View.VISIBLE);
                        item.getNetworkStatus().setImageDrawable(getResources().getDrawable(R.drawable.canceled_icon));
                    } else if (posted) {
                        item.getNetworkStatus().setImageDrawable(getResources().getDrawable(R.drawable.check_icon));
                        item.getNetworkStatus().setVisibility(View.VISIBLE);
                    }
                    else{
                        item.getNetworkStatus().setVisibility(View.INVISIBLE);

                    }

                    postInfoList.addView(item);
                    // Example: {"name":"x","posted":false} with no other fields stores x → "", and
                    // the adapter then shows the unknown_error text for it.
                    if (!deleted && !posted && ! scheduled) {
                        if (error == null) {
                            error = "";
                        }
                        networksError.put(kind, error);
                    }



                }
            } catch (
                    Exception e
                    )

            {
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.logException(e);

            }

            // The adapter is notified before the list height is recomputed from its children, so
            // the new rows are counted.
            errorsAdapter.notifyDataSetChanged();

            findViewById(R.id.post_detail_networks_list).setVisibility(View.VISIBLE);
            postErrorList.setVisibility(View.VISIBLE);
            ViewUtils.setListViewHeightBasedOnChildren(postErrorList);


        }

    }

    private void createMedia( JSONObject media){
        // optString returns "" for missing keys, so the media counts as absent only when url, type
        // and cover are all empty.
        String type = media.optString("type");
        String title = media.optString("title");
        String cover = media.optString("cover");
        String desc = media.optString("desc");
        String url = media.optString("url");
        if ((url == null || "".equals(url)) && (type == null || "".equals(type)) && (cover == null || "".equals(cover))){
            //no media
            hideMedia();
            return;
        }
        ImageView playIcon = null;
        // Types outside the four cases keep the given cover and show no play icon.
        switch (type){
            case "photo":
                // A photo shows its own URL as the preview image.
                cover = url;
                break;
            case "youtube":
                playIcon = (ImageView) findViewById(R.id.media_play_icon);
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.youtube_play_button));
                break;
            case "video":
                playIcon = (ImageView) findViewById(R.id.media_play_icon);
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                break;
            case "song":
                // Replaces "/120_" with "/500_" in the cover path, for example ".../120_abc.jpg"
                // becomes ".../500_abc.jpg".
                cover = cover.replace("/120_", "/500_");
                playIcon = (ImageView) findViewById(R.id.media_play_icon);
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                break;
        }
        if (cover != null && cover.length() > 0){
            AQuery aq = new AQuery(this);
            // AQuery loads the cover into media_image and shows the progress view while it loads.
            aq.id(R.id.media_image).progress(R.id.progress).image(cover, false, true, 0, -1, null, -1, Float.MAX_VALUE);
        }
        if (playIcon != null)
        {
            playIcon.setVisibility(View.VISIBLE);
        }
        RelativeLayout mediaBase = (RelativeLayout) findViewById(R.id.media_base);
        mediaBase.setVisibility(View.VISIBLE);
        // The click handler captures this media object, so a later reload sets a new handler with
        // the new media.
        mediaBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewMedia(media);
            }
        });



    }

    private void hideMedia(){
        RelativeLayout mediaBase = (RelativeLayout) findViewById(R.id.media_base);
        mediaBase.setVisibility(View.GONE);
    }

    /**
     * Builds a media object from the same JSON fields and opens its detail screen; a "video" opens
     * its URL in an external viewer and returns, and any other unmatched type goes to the intent
     * builder with an empty MitoMediaObject.
     */
    private void previewMedia(JSONObject media){
        String type = media.optString("type");
        String title = media.optString("title");
        String cover = media.optString("cover");
        String desc = media.optString("desc");
        String url = media.optString("url");
        MitoMediaObject mmo = new MitoMediaObject();
        switch (type){
            case "youtube":
                // The video id is the URL with the watch-page prefix removed; a URL in any other
                // form is passed whole as the id.
                String id = url.replace("http://www.youtube.com/watch?v=","");
                YouTubeSearchResult yt = new YouTubeSearchResult(id, url);
                yt.setDescription(desc);
                yt.setEmbed(true);
                yt.setTitle(title);
                yt.setThumbnailUrl(cover);
                mmo = MitoMediaObject.youTubeVideoFromSearch(yt);
                break;
            case "photo" :
            // "photo" and "flickr" share one path, with the URL serving as the link, the full
            // picture and the small picture.
            case "flickr" :
                FlickrSearchResult flickrResult = new FlickrSearchResult(url,url);
                flickrResult.setLink(url);
                flickrResult.setTitle("");
                flickrResult.setPictureUri(url);
                flickrResult.setSmallPictureUri(url);
                mmo = MitoMediaObject.flickrImageFromSearch(flickrResult);
                break;
            case "video":
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                MitoAnimationHelper.slideIn(getInstance());

                return;
            case "song":
                // The song name falls back to the album name when "title" is missing; album ID is
                // read without a default.
                String songID = media.optString("songID","");
                String albumName = media.optString("album", "" );
                GroovesharkSearchResult songResult = new GroovesharkSearchResult(songID, url);
                songResult.setArtistName(media.optString("artist", ""));
                songResult.setArtistID("");
                songResult.setAlbumID(media.optString("AlbumID"));
                songResult.setAlbumName(albumName);
                songResult.setCoverUri(media.optString("cover", ""));
                songResult.setSongName(media.optString("title",albumName));
                mmo = MitoMediaObject.groovesharkSongFromSearch(songResult);
                break;
        }


        // buildDetailIntent may return null, in which case nothing opens.
        Intent intent = IntentMediaBuilder.buildDetailIntent(getInstance(), mmo, false, false);
        if (intent != null) {
            startActivity(intent);
            MitoAnimationHelper.slideIn(getInstance());
        }


    }

    /**
     * Caches a row's two views in the row's tag so getView looks them up only once per inflated
     * row.
     */
    public class PostErrorHolder
    {
        private ImageView networkIcon;
        private TextView networkError;
    }

    public class NetworkErrorAdapter extends BaseAdapter
    {

        /**
         * @see android.widget.Adapter#getCount()
         */
        public int getCount() {
            // Zero rows when no map has been set.
            return (networksError == null ? 0 : networksError.size());
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int index) {
            // Walks the keys in insertion order to the given position, for example index 1 in {a,
            // b, c} gives "b"; an index past the end gives null.
            Object result = null;
            Iterator<String> iter = networksError.keySet().iterator();
            int i = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                if (i == index) {
                    result = key;
                    break;
                } else {
                    i++;
                }
            }
            return result;
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int i) {
            return i;
        }

        /**
         * Assigns the activity's field, so the activity and the adapter share whatever map is
         * passed here.
         */
        public void setItems (LinkedHashMap<String, String> networks){
            networksError = networks;
        }


        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            // A new row is inflated only when no recycled view is offered; recycled rows already
            // carry their holder in the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.post_detail_network_error_item, viewGroup, false);
                PostErrorHolder postErrorHolder = new PostErrorHolder();
                postErrorHolder.networkIcon = (ImageView) view.findViewById(R.id.networkPostImage);
                postErrorHolder.networkError = (TextView) view.findViewById(R.id.errorPostMessage);
                view.setTag(postErrorHolder);
            }
            PostErrorHolder postErrorHolder = (PostErrorHolder) view.getTag();
            String key = (String) getItem(i);
            String error = networksError.get(key);
            postErrorHolder.networkIcon.setImageDrawable(getPostResourceImageForNetwork(key));
            // Networks with no server message show the generic unknown_error text.
            if (error == null || "".equals(error)) {
                error = getResources().getString(R.string.unknown_error);
            }
            postErrorHolder.networkError.setText(error);
            return view;
        }


    }

    private Drawable getPostResourceImageForNetwork(String kind) {
        // The icon comes from the engine plugin registered for this network name, and the plugin
        // is used without a null check.
        return MitoEngine.getInstance(getApplicationContext()).getPluginByKind(kind).getPluginDefaultImage();
    }

}
