/*
 * Shows per-account progress for one post and drives ObvaraPostService through intents that carry
 * localPostID and a SERVICE_ACTION stage. onCreate builds the account rows from the shared
 * PostObject for POST_ACTION, or from only the failed networks of a history JSON for
 * RETRY_FROM_HISTORY_ACTION, then starts the service. The registered receiver ignores broadcasts
 * for other post ids. It moves the state string through the upload stages, updates rows and the
 * progress bar on the UI thread, and on completion either shows the retry header or sets a Result
 * and finishes after a delay. retryLastPost uses state to pick the restart point. localPostID and
 * state survive recreation through onSaveInstanceState.
 */
package com.obvara.android.obvara.post;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.model.Group;
import com.obvara.android.obvara.model.NetworkPost;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.broadcast.ObvaraPostServiceReceiver;
import com.obvara.android.obvara.post.service.ObvaraPostService;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.ui.posts.detail.AccountPostDetail;
import com.obvara.android.obvara.util.ImageUtils;
import com.obvara.android.obvara.util.MitoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the per-account progress of one post handled by ObvaraPostService and closes with a
 * Result code once the service reports the outcome.
 */
public class ObvaraPostActivity extends MitoActionBarActivity {

    /**
     * The receiver callbacks and didFinishedPosting pick one of these codes for setResult before
     * the delayed finish.
     */
    public interface Result {
        int POSTED_OK = 1;
        int SCHEDULED = 2;
        int POSTED_WITH_ERROR = 3;
    }
    public static final String POST_LOCAL_ID = "local_post_id";

    public static final String POST_ACTIVITY_STATE_EXTRA = "postActivityState";
    public static final int POST_REQUEST_CODE = 502;
    /**
     * Delay in dismissPostActivity between setting the result and finishing.
     */
    private final int DELAY_MILLIS = 1000;
    /**
     * Bundle key for localPostID, read back in setPostInitialState.
     */
    private final String POST_ID_EXTRA = "post_id_extra";

    /**
     * Each callback first compares its post id with localPostID, so updates for other posts are
     * dropped; callbacks that touch views go through runOnUiThread.
     */
    private final ObvaraPostServiceReceiver postServiceReceiver = new ObvaraPostServiceReceiver() {
        @Override
        public void onPostScheduled(String postID) {
            if (postID != null && postID.equals(localPostID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postNetworksAdapter.updateAllNetworksToSuccess();
                        ObvaraPostActivity.this.setResult(Result.SCHEDULED);
                        dismissPostActivity();
                    }
                });
            }
        }

        @Override
        public void onMediaUpLoaded(String localPostID) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                // After media upload, a retry restarts at the post-object upload stage.
                state = "uploading_post_object";
            }
        }

        @Override
        public void onMediaUpLoadedFailed(String localPostID) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                // state is reset so a retry starts again from the media upload, and then the
                // general failure path runs with an empty message.
                state = "uploading_media";
                onPostFailedWithErrorMessage(localPostID, "");
            }
        }

        @Override
        public void onPostUploaded(String localPostID) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                // From here, retryLastPost resends through retryPost.
                state = "posting";
            }
        }

        @Override
        public void onPostFailedWithErrorMessage(String localPostID, String errorMessage) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Remaining pending rows are marked failed with the generic text; the
                        // returned flag chooses between the error header with retry and closing
                        // with POSTED_WITH_ERROR.
                        if (postNetworksAdapter.updateAllPendingToFail(getString(R.string.unknown_error))) {
                            showErrors();
                        } else {
                            ObvaraPostActivity.this.setResult(Result.POSTED_WITH_ERROR);
                            dismissPostActivity();
                        }
                    }
                });
            }
        }

        @Override
        public void onPostDidFinishedPosting(String localPostID) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (postNetworksAdapter.updateAllPendingToFail(getString(R.string.unknown_error))) {
                            showErrors();
                        } else {
                            ObvaraPostActivity.this.setResult(Result.POSTED_OK);
                            dismissPostActivity();
                        }
                    }
                });
            }
        }


        @Override
        public void onPostDidReceiveUpdate(String localPostID, String accountKey, boolean success, String errorMessage, String callToActionJson) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                // A malformed call-to-action string is logged, and the row update still runs with
                // a null call to action.
                JSONObject ctaJson = null;
                if (callToActionJson != null) {
                    try {
                        ctaJson = new JSONObject(callToActionJson);
                    } catch (Exception e) {
                        Log.e("OBVARA ANDROID ", "Caught Exception", e);
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
                updateNetworkPostingStatus(accountKey, success, errorMessage, ctaJson);
            }
        }

        @Override
        public void onPostFileUploading(String localPostID, final int progress) {
            if (localPostID != null && localPostID.equals(ObvaraPostActivity.this.localPostID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values run from 0 to 100, matching setMax(100); the bar is hidden once
                        // the upload reaches 100.
                        progressBar.setProgress(progress);
                        if (progress >= 100) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

        }
    };

    /**
     * Holds one row per account; the receiver and the retry flow change its statuses.
     */
    private PostNetworksAdapter postNetworksAdapter;

    private ProgressBar progressBar;
    /**
     * True when PostObject has a default schedule date; it sets the title and the screen name.
     */
    private boolean scheduling;
    private IntentFilter postServiceFilter;
    /**
     * Stage marker: "uploading_media", "uploading_post_object", "posting" or
     * "retrying_from_history". It is sent as SERVICE_ACTION and read by retryLastPost.
     */
    private String state;
    /**
     * Id shared with the service to tag its broadcasts for this screen.
     */
    public String localPostID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_activity);

        setPostAvatar();
        // Must run before any service intent is built, because it sets localPostID.
        setPostInitialState(savedInstanceState);

        String action = getIntent().getStringExtra(IntentParams.ACTION_KEY);

        postNetworksAdapter = new PostNetworksAdapter(getApplicationContext());
        final PostObject postObject = PostObject.getInstance(getApplicationContext());
        ListView socialNetworksListView = (ListView) findViewById(R.id.networkList);
        socialNetworksListView.setAdapter(postNetworksAdapter);

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.uploadProgress);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        String userName = UserProfileManager.getInstance(this).getCurrentProfile().getName();
        TextView profileName = (TextView) findViewById(R.id.profileName);
        profileName.setText(userName);

        postServiceFilter = new IntentFilter();
        postServiceFilter.addAction("com.obvara.android.obvara.post.SERVICE_UPDATE_ACTION");
        // Only intents with this action reach the receiver, which stays registered until
        // onDestroy.
        registerReceiver(postServiceReceiver, postServiceFilter);

        List<NetworkPost> networkPostList = new ArrayList<>();

        // The action extra must be present, since a switch on a null String throws
        // NullPointerException.
        switch (action) {
            case IntentParams.POST_ACTION: {

                state = "uploading_media";

                List<SocialAccount> socialNetworks = postObject.getSocialAccountsForPost();
                for (SocialAccount account : socialNetworks) {
                    String socialNetwork = account.getKind();
                    // The drawable is looked up by name, "icon_<kind>_blank"; getIdentifier
                    // returns 0 when no such resource exists.
                    int iconResId = getResources().getIdentifier("icon_" + socialNetwork + "_blank", "drawable", getPackageName());
                    NetworkPost post = new NetworkPost(account, iconResId);
                    networkPostList.add(post);
                }

                postNetworksAdapter.setNetworkPosts(networkPostList);

                // preprocess runs on the shared PostObject before the service is started from
                // scratch.
                postObject.preprocess();

                startFromScratch();

                break;
            }
            case IntentParams.RETRY_FROM_HISTORY_ACTION: {

                state = "retrying_from_history";
                TextView title = (TextView) findViewById(R.id.posting_title);
                title.setText(getResources().getString(R.string.posting));
                View headerRetryView = findViewById(R.id.headerRetry);
                headerRetryView.setVisibility(View.GONE);

                String postDetail = getIntent().getStringExtra(IntentParams.POST_DETAIL);
                try {
                    JSONObject jsonObject = new JSONObject(postDetail);
                    JSONArray networksJsonArray = jsonObject.getJSONArray("networks");
                    String groupId = jsonObject.optString("group_id");
                    // Only networks with an error become rows; the loop index i is kept as that
                    // entry's position in the "networks" array.
                    for (int i = 0; i < networksJsonArray.length(); i++) {

                        JSONObject networkPostJson = networksJsonArray.getJSONObject(i);
                        AccountPostDetail accountPostDetail = new AccountPostDetail(networkPostJson);

                        if (accountPostDetail.isWithError()) {

                            String networkKind = accountPostDetail.getKind();
                            String networkPageId = accountPostDetail.getPageID();
                            String networkAccountId = accountPostDetail.getAccountID();
                            String accountName = accountPostDetail.getDisplayName();

                            int iconResId = getResources().getIdentifier("icon_" + networkKind + "_blank", "drawable", getPackageName());
                            networkPostList.add(new NetworkPost(groupId, networkKind, networkAccountId, networkPageId, i, accountName, iconResId));
                        }
                    }

                    postNetworksAdapter.setNetworkPosts(networkPostList);
                    // The service receives the full detail string, not just the failed entries.
                    retryFromHistory(postDetail);

                } catch (JSONException e) {
                    // Invalid detail JSON shows a toast, logs the raw text and closes the screen
                    // without starting the service.
                    Toast.makeText(getApplicationContext(), R.string.generic_request_error, Toast.LENGTH_LONG).show();
                    Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "No valid post detail: " + postDetail);
                    finishWithSlide();
                }
                break;
            }
            default:
                // An unknown action leaves the list empty and starts no service.
                Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "No post action given to: " + getClass().getName());
                break;
        }
    }


    private void setPostAvatar() {
        GroupsDAO groupsDAO = new GroupsDAO(this);
        Group group = groupsDAO.getActiveGroup();
        final NetworkImageView logo = (NetworkImageView) findViewById(R.id.logo);

        String profileImageUrl = group.getProfileImageURL();
        // Without an image URL, a fixed avatar is chosen by whether the group is the default one.
        if (TextUtils.isEmpty(profileImageUrl)) {
            if (group.isADefaultGroup()) {
                logo.setImageResource(R.drawable.icon_personal_avatar);
            } else {
                logo.setImageResource(R.drawable.icon_enterprise_avatar);
            }
        } else {
            // Used when the loader delivers a null bitmap.
            final int defaultIvRes = group.isADefaultGroup() ? R.drawable.icon_personal_avatar : R.drawable.icon_enterprise_avatar;
            ObvaraRequestQueue requestQueue = ObvaraRequestQueue.getInstance(this);
            ImageLoader imageLoader = requestQueue.getImageLoader();
            logo.setImageListener(new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if (response != null) {
                        // The image is scaled to a 40dp square before the circular crop, so circle
                        // size is independent of the source size.
                        int size = (int) MitoUtils.dipToPixels(ObvaraPostActivity.this, 40.0F);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(response, size, size, false);
                        Bitmap circleResponse = ImageUtils.getCircleBitmap(scaledBitmap);
                        logo.setImageBitmap(circleResponse);
                    } else {
                        logo.setImageResource(defaultIvRes);
                    }
                }
            });

            logo.setImageUrl(profileImageUrl, imageLoader);
        }
    }

    private void setPostInitialState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            state = savedInstanceState.getString(POST_ACTIVITY_STATE_EXTRA);
            localPostID = savedInstanceState.getString(POST_ID_EXTRA);
        } else {
            // A new id is made only on first creation, so a recreated screen keeps matching the
            // service's broadcasts.
            localPostID = UUID.randomUUID().toString();
        }

        PostObject postObject = PostObject.getInstance(getApplicationContext());
        View headerRetryView = findViewById(R.id.headerRetry);
        // The retry header starts hidden and appears only through showErrors.
        headerRetryView.setVisibility(View.GONE);
        if (postObject.getDefaultScheduleDate() != null) {
            scheduling = true;
            TextView title = (TextView) findViewById(R.id.posting_title);
            title.setText(getResources().getString(R.string.scheduling));
        } else {
            scheduling = false;
        }
    }

    @Override
    public String getScreenName() {
        return scheduling ? "scheduling" : "posting";
    }

    /**
     * Called from showErrors when every row was removed as successful; it runs the same pending
     * check as the finish broadcast.
     */
    private void didFinishedPosting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (postNetworksAdapter.updateAllPendingToFail(getString(R.string.unknown_error))) {
                    showErrors();
                } else {
                    setResult(Result.POSTED_OK);
                    dismissPostActivity();
                }
            }
        });
    }

    private void updateNetworkPostingStatus(final String account, final boolean success, final String errorMessage,
                                            final JSONObject callToAction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (success) {
                    postNetworksAdapter.updateNetworkStatusToSuccess(account);

                } else {

                    // A null error message is replaced by the generic unknown-error text.
                    postNetworksAdapter.updateNetworkStatusToFail(account, errorMessage == null ?
                            getString(R.string.unknown_error) : errorMessage, callToAction);
                }

            }
        });
    }

    /**
     * Sends the current state as the stage; retryLastPost calls this only when state is
     * "uploading_post_object".
     */
    private void startFromPostObjectUpload() {
        Intent intent = new Intent(this, ObvaraPostService.class);
        intent.putExtra(POST_LOCAL_ID, localPostID);
        intent.putExtra("SERVICE_ACTION", state);
        startService(intent);
    }

    private void startFromScratch() {
        PostObject postObject = PostObject.getInstance(getApplicationContext());
        // The bar stays hidden unless some local media has not been uploaded yet.
        progressBar.setVisibility(View.INVISIBLE);
        if (postObject.hasAnyLocalMediaType()) {
            List<MediaObject> mediaObjects = postObject.getMediaObjects();
            for (MediaObject mediaObject : mediaObjects) {
                if (mediaObject.isLocalMedia() && !((LocalMediaObject) mediaObject).wasUploaded()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        Intent intent = new Intent(this, ObvaraPostService.class);
        intent.putExtra(POST_LOCAL_ID, localPostID);
        intent.putExtra("SERVICE_ACTION", state);
        startService(intent);
    }

    private void retryFromHistory(String postDetail) {
        Intent intent = new Intent(this, ObvaraPostService.class);
        intent.putExtra(IntentParams.POST_DETAIL, postDetail);
        intent.putExtra(POST_LOCAL_ID, localPostID);
        // Forwarded from the launching intent and null when that extra is absent.
        intent.putExtra(IntentParams.POST_IMPL_URL, getIntent().getStringExtra(IntentParams.POST_IMPL_URL));
        intent.putExtra("SERVICE_ACTION", state);
        startService(intent);
    }

    private void retryLastPost() {
        TextView title = (TextView) findViewById(R.id.posting_title);
        title.setText(getResources().getString(R.string.posting));
        View headerRetryView = findViewById(R.id.headerRetry);
        headerRetryView.setVisibility(View.GONE);

        // Every row is reset to pending before the service restarts.
        postNetworksAdapter.updateAllNetworksToPending();
        postNetworksAdapter.notifyDataSetChanged();
        // state picks where to resume; a null state throws in this switch, and any other unmatched
        // value restarts nothing.
        switch (state) {
            case "uploading_media":
                startFromScratch();
                break;
            case "uploading_post_object":
                startFromPostObjectUpload();
                break;
            case "posting":
            case "retrying_from_history":
                retryPost();
                break;
        }
    }

    private void retryPost() {
        // SERVICE_ACTION is always "posting" here, even for history retries, and POST_ID comes
        // from the launching intent.
        Intent intent = new Intent(this, ObvaraPostService.class);
        intent.putExtra(POST_LOCAL_ID, localPostID);
        intent.putExtra(IntentParams.POST_ID, getIntent().getStringExtra(IntentParams.POST_ID));
        intent.putExtra(IntentParams.POST_IMPL_URL, getIntent().getStringExtra(IntentParams.POST_IMPL_URL));
        intent.putExtra("SERVICE_ACTION", "posting");
        startService(intent);
    }

    public interface IntentParams {
        String RETRY_FROM_HISTORY_ACTION = "RETRY_ACTION";
        String POST_DETAIL = "post_detail";
        String POST_IMPL_URL = "post_impl_url";
        String POST_ID = "post_id";
        String POST_ACTION = "POST_ACTION";
        String ACTION_KEY = "ACTION";
    }

    /**
     * Restarts from the stage stored in state; showErrors attaches it to the retry button.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryLastPost();
        }
    };

    /**
     * Sends "SERVICE_CLEAN" for this localPostID; back press calls it before the screen closes.
     */
    private void cleanService() {
        Intent intent = new Intent(this, ObvaraPostService.class);
        intent.putExtra(POST_LOCAL_ID, localPostID);
        intent.putExtra("SERVICE_ACTION", "SERVICE_CLEAN");
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        cleanService();
        super.onBackPressed();
        MitoAnimationHelper.slideOut(this);
    }

    /**
     * The Handler is bound to the calling thread; every caller reaches here from runOnUiThread.
     */
    private void dismissPostActivity() {
        int millis = DELAY_MILLIS;
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ObvaraPostActivity.this.finish();
                        MitoAnimationHelper.slideOut(ObvaraPostActivity.this);
                    }
                }, millis);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are restored in setPostInitialState so the receiver and retry flow continue
        // after recreation.
        outState.putString(POST_ID_EXTRA, localPostID);
        outState.putString(POST_ACTIVITY_STATE_EXTRA, state);
    }

    private void showErrors() {
        TextView title = (TextView) findViewById(R.id.posting_title);
        title.setText(getResources().getString(R.string.errors));
        View headerRetryView = findViewById(R.id.headerRetry);
        headerRetryView.setVisibility(View.VISIBLE);
        findViewById(R.id.retryPost).setOnClickListener(retryListener);
        // Successful rows are removed; if none remain, the post is treated as finished, otherwise
        // only the failed rows are redrawn.
        postNetworksAdapter.removeSuccessfulNetworks();
        if (postNetworksAdapter.getNetworkPosts().size() == 0) {
            didFinishedPosting();
        } else {
            postNetworksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(postServiceReceiver);
    }
}
