/*
 * Moves a post from a local draft to per-network publishing. It snapshots the current PostObject
 * as JSON, sends local media to MediaUploadService, sends the post object through
 * UploadPostObjectWS, then listens for that service's result broadcasts and starts real-time
 * posting through PusherImpl. Per-post state lives in in-memory maps keyed by the local post id,
 * or by the network post id for per-target data, so the order upload, result broadcast, startPost,
 * Pusher handler must hold for each step to find its entries. Outcomes go out as
 * SERVICE_UPDATE_ACTION broadcasts with an ACTION extra, plus status-bar notifications only when
 * the user enabled them. Retries either reuse stored ids ("posting") or rebuild them from a
 * history detail JSON.
 */
package com.obvara.android.obvara.post.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.api.RequestsHelper;
import com.obvara.android.obvara.api.services.UploadPostObjectWS;
import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.dao.GroupsDAO;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.post.LocalMediaObject;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostNotificationManager;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.pusher.PusherImpl;
import com.obvara.android.obvara.ui.posts.detail.AccountPostDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients bind through LocalBinder. Started commands carry local_post_id and a SERVICE_ACTION
 * extra that selects the step to run.
 */
public class ObvaraPostService extends Service {

    /**
     * Extra key whose value picks the branch in onStartCommand; SERVICE_CLEAN is one of the values
     * it can hold.
     */
    public static final String SERVICE_ACTION = "SERVICE_ACTION";
    public static final String SERVICE_CLEAN = "SERVICE_CLEAN";

    /**
     * Keys read from the upload result and its network entries. NULL_STRING is the literal text
     * "null" a page id may hold, in which case the account id replaces it.
     */
    public static final String TYPE = "type";
    public static final String PLAN_STATUS = "plan_status";
    public static final String ORGANIZATION = "organization";
    public static final String ACCOUNT_ID = "accountID";
    public static final String PAGE_ID = "pageID";
    public static final String CURRENT_SCHEDULED_POSTS = "current_scheduled_posts";
    public static final String GROUP_ID = "group_id";
    public static final String NULL_STRING = "null";

    /**
     * The same binder instance is handed to every client that binds.
     */
    private final IBinder mBinder = new LocalBinder();


    /**
     * Keys and the status value read from the post upload result JSON.
     */
    private final String POST_STATUS = "post_status";
    private final String SCHEDULED = "SCHEDULED";
    private final String ERROR = "error";
    private final String POST_IMPL_URL = "implementation_url";
    private final String POST_ID = "post_id";

    //Fallback used when no implementation url is available
    private final String DEFAULT_POST_IMPL_ENDPOINT = UriBuilder.getNoTrackingBaseURL() + "networkPostImpl.php";

    /**
     * Local post id to server post id, set on a successful upload or from history and read by the
     * retry paths; removePostInfo clears it.
     */
    protected Map<String, String> postIdMap = new HashMap<String, String>();

    //The post obj maps (to persist on different stages)
    private Map<String, String> postObjectMap = new HashMap<String, String>();
    /**
     * Holds true for local posts uploaded with a schedule date; cancelNotification reads it to
     * pick the scheduled notification variants and then removes it.
     */
    private Map<String, Boolean> scheduledMap = new HashMap<String, Boolean>();
    /**
     * Local post id to implementation URL. A missing entry makes startPost use
     * DEFAULT_POST_IMPL_ENDPOINT, and the map must be empty before the service stops itself.
     */
    private Map<String, String> postImplURLMap = new HashMap<String, String>();
    /**
     * Network post id to a "group:account:page:type" string, sent as account_key in status
     * broadcasts; an entry is dropped once its network reports posted.
     */
    private Map<String, String> networkPostIdMap = new HashMap<String, String>();
    /**
     * Local post id to comma-joined network post ids still to retry. An entry left at onFinished
     * keeps the post's ids for a later retry.
     */
    private Map<String, String> retryPostIdsMap = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The two actions handled by onPostObjectUploadReceiver; both carry localPostID and data
        // extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("success_upload_post_object");
        filter.addAction("failed_upload_post_object");
        // From API 33 the flag form is used, so the receiver is registered as not exported to
        // other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(onPostObjectUploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(onPostObjectUploadReceiver, filter);
        }
    }

    private final BroadcastReceiver onPostObjectUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localPostId = intent.getStringExtra("localPostID");
            // data is the raw response body as a string; on the failed action it may be empty,
            // which is read as no connection.
            String data = intent.getStringExtra("data");
            try {
                if ("success_upload_post_object".equals(intent.getAction())) {

                    //Posting
                    JSONObject postResultObj = new JSONObject(data);

                    // optString returns an empty string rather than null when post_status is
                    // missing, so such a result takes the non-scheduled branch unless the result
                    // has an error key.
                    String postStatus = postResultObj.optString(POST_STATUS);

                    if (postStatus != null && !postResultObj.has(ERROR)) {
                        if (postStatus.equals(SCHEDULED)) {
                            // notifyScheduled clears this post's maps and notification first. A
                            // JSONException from the count lookups below is still caught and also
                            // broadcasts a failure.
                            notifyScheduled(localPostId);
                            // Reads organization.plan_status.current_scheduled_posts; a missing
                            // level at any depth throws JSONException.
                            int scheduledCounter = postResultObj.getJSONObject(ORGANIZATION).getJSONObject(PLAN_STATUS).getInt(CURRENT_SCHEDULED_POSTS);
                            String returnedGroupId = postResultObj.getString(GROUP_ID);
                            UserProfileManager profileManager = UserProfileManager.getInstance(getApplicationContext());
                            Profile currentProfile = profileManager.getCurrentProfile();

                            // The current profile's group is updated in memory and announced at
                            // once; any other group is looked up by the returned id instead.
                            if (currentProfile.getGroupID().equals(returnedGroupId)) {
                                //Update current
                                currentProfile.getGroup().setScheduledCount(scheduledCounter);
                                //Using direct reference update broadcast
                                BroadcastSender.updateScheduledCount(context);
                            } else {
                                //Search group
                                GroupsDAO groupsDAO = new GroupsDAO(context);
                                groupsDAO.getGroupByID(returnedGroupId).setScheduledCount(scheduledCounter);
                            }
                        } else {
                            //Mark as uploaded
                            notifyPostUploaded(localPostId);

                            // post_id is required here. A missing key throws, and the catch
                            // broadcasts a failure after POST_UPLOADED was already sent.
                            String postId = postResultObj.getString(POST_ID);
                            // The null fallback gives null when the key is absent. The removal
                            // below then makes later "posting" retries use the default endpoint
                            // too.
                            String postImplRequest = postResultObj.optString(POST_IMPL_URL, null);

                            postIdMap.put(localPostId, postId);
                            if (postImplRequest != null) {
                                postImplURLMap.put(localPostId, postImplRequest);
                            } else {
                                postImplURLMap.remove(localPostId);
                            }
                            // The upload stage is done, so the post object JSON is dropped; an
                            // empty postObjectMap is one of the SERVICE_CLEAN stop conditions.
                            postObjectMap.remove(localPostId);

                            // Records each target in networkPostIdMap before posting starts, so
                            // status updates from Pusher can find their account_key.
                            String postTargets = getPostNetworksTargets(postResultObj);

                            startPost(localPostId, postId, postImplRequest, postTargets);
                        }
                    }

                } else {
                    //ERROR VALIDATION
                    if (!TextUtils.isEmpty(data)) {
                        // A failure body is parsed as a JSON array, and the message of its first
                        // element is shown and broadcast. A body that is not an array throws and
                        // is reported by the catch with the parser's message.
                        JSONArray jsonArray = new JSONArray(data);
                        JSONObject response = jsonArray.getJSONObject(0);
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        notifyFailedWithError(localPostId, message);
                    } else if (TextUtils.isEmpty(data)) {
                        //No internet connection
                        notifyFailedWithError(localPostId, getString(R.string.no_internet_connection));
                    }
                }
            } catch (JSONException e) {
                // Any JSON shape error on either path ends here and is reported as a failure for
                // this local post.
                Log.e("OBVARA ANDROID ", "Caught Exception", e);
                Crashlytics.getInstance().core.logException(e);
                notifyFailedWithError(localPostId, e.getLocalizedMessage());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PostNotificationManager notificationManager = PostNotificationManager.getInstance(getApplicationContext());
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        // The notification setting is read once per command from the current user and gates every
        // notification shown below.
        boolean didSetNotifications = authenticationManager.getUser().isNotificationsEnabled();

        // A START_STICKY restart delivers a null intent, which takes the else branch.
        if (intent != null && intent.hasExtra("local_post_id")) {
            String localPostId = intent.getStringExtra("local_post_id");
            String serviceAction = intent.getStringExtra(SERVICE_ACTION);

            switch (serviceAction) {
                case "uploading_media":
                    Log.d("OBVARA ANDROID ", "State: starting post");
                    PostObject postObject = PostObject.getInstance(getApplicationContext());
                    // The PostObject singleton is snapshotted as JSON, so later steps work on this
                    // copy stored under localPostId.
                    String postObjectJSON = postObject.toJSON().toString();

                    postObjectMap.put(localPostId, postObjectJSON);

                    Log.d("OBVARA ANDROID ", "State: Initial postObject: " + postObjectJSON);

                    // With local media, the flow continues through MediaUploadService and a later
                    // updatePostObjectWithUploadedMedia call; otherwise the post object is sent at
                    // once.
                    if (postObject.hasAnyLocalMediaType()) {
                        startMediaUploadService(localPostId);
                    } else {
                        uploadPostObject(localPostId);
                    }
                    break;
                case "retrying_from_history":

                    String postDetail = intent.getStringExtra("post_detail");
                    String postImplUrl = intent.getStringExtra("post_impl_url");
                    try {
                        // Fills postIdMap, postImplURLMap and retryPostIdsMap from the history
                        // detail, so the reads right after it return those values.
                        setRetryFromHistoryInitialState(localPostId, postDetail, postImplUrl);

                        String postId = postIdMap.get(localPostId);
                        String postImplURL = postImplURLMap.get(localPostId);
                        String retryPostIds = retryPostIdsMap.get(localPostId);

                        if (didSetNotifications) {
                            notificationManager.showRetryingState(localPostId);
                        }

                        // Only networks that the history marked with an error are passed as
                        // targets.
                        startPost(localPostId, postId, postImplURL, retryPostIds);

                    } catch (JSONException e) {
                        // A bad detail string only shows a toast and logs; no failure broadcast is
                        // sent on this path.
                        Toast.makeText(getApplicationContext(), R.string.generic_request_error, Toast.LENGTH_LONG).show();
                        Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "No valid postDetail:" + postDetail);
                    }
                    break;
                case "posting":
                    // Reuses ids kept from an earlier run. They remain only if onFinished or
                    // SERVICE_CLEAN did not remove them, and are otherwise null.
                    String postId = postIdMap.get(localPostId);
                    String postImplURL = postImplURLMap.get(localPostId);
                    String retryPostIds = retryPostIdsMap.get(localPostId);

                    if (didSetNotifications) {
                        notificationManager.showRetryingState(localPostId);
                    }

                    startPost(localPostId, postId, postImplURL, retryPostIds);
                    break;
                case SERVICE_CLEAN:
                    // removePostInfo leaves postObjectMap and networkPostIdMap untouched.
                    removePostInfo(localPostId);
                    // The service stops only when no post is waiting on upload and no
                    // implementation URL is still held.
                    if (postObjectMap.isEmpty() && postImplURLMap.isEmpty()) {
                        stopSelf();
                    }
                    break;
            }
        } else {
            //Stopping recreated PostService (after process kill)
            Log.d("OBVARA ANDROID ", "State: ObvaRaService is recreating after process kill");
            // A fresh instance starts with empty maps, so no in-flight post can resume; its
            // notifications are cleared and the service stops.
            notificationManager.cancelAll();
            stopSelf();
        }
        // START_STICKY makes the system restart the service after a kill, with a null intent.
        return START_STICKY;
    }

    private void startMediaUploadService(String localPostId) {

        Intent intent = new Intent(this, MediaUploadService.class);
        intent.putExtra("local_post_id", localPostId);
        String postObjectJSON = postObjectMap.get(localPostId);
        PostObject postObject = PostObject.fromJson(getApplicationContext(), postObjectJSON);
        // Only the URL of the first local media object is sent under requestes_files_ids; the loop
        // stops after it.
        for (MediaObject mediaObject : postObject.getMediaObjects()) {
            if (mediaObject.isLocalMedia()) {
                intent.putExtra("requestes_files_ids", mediaObject.getUrl());
                break;
            }
        }
        intent.setAction("media_upload_action");
        startService(intent);
    }

    public class LocalBinder extends Binder {

        /**
         * Package-private, so only code in this package can reach the service instance through the
         * binder.
         */
        ObvaraPostService getService() {
            return ObvaraPostService.this;
        }

    }

    /**
     * Finds the local media object whose id matches mediaId, attaches the uploaded JSON to it, and
     * stores the reserialized post object. uploadPostObject is then called each time, whether or
     * not other local media remain.
     */
    public void updatePostObjectWithUploadedMedia(String localPostId, String mediaId, JSONObject uploadedMediaJSONObj) {
        String postObjectJSON = postObjectMap.get(localPostId);
        PostObject postObject = PostObject.fromJson(getApplicationContext(), postObjectJSON);
        for (MediaObject mediaObject : postObject.getMediaObjects()) {
            String mediaObjectID = mediaObject.getId();
            if (mediaObject.isLocalMedia() && mediaId.equals(mediaObjectID)) {
                LocalMediaObject localMediaObject = (LocalMediaObject) mediaObject;
                localMediaObject.setUploadedJson(uploadedMediaJSONObj);
                // Reserializes right after the match, so postObjectMap always holds the JSON that
                // includes the new upload.
                postObjectJSON = postObject.toJSON().toString();
                //Update
                postObjectMap.put(localPostId, postObjectJSON);
            }
        }

        Log.d("OBVARA ANDROID ", "State: Added uploaded media json: " + postObjectJSON);

        uploadPostObject(localPostId);
    }

    /**
     * Turns the stored post object into its request JSON, shows the posting or scheduled state,
     * and starts UploadPostObjectWS. Its result comes back through onPostObjectUploadReceiver
     * under the same localPostID.
     */
    private void uploadPostObject(String localPostId) {
        Log.d("OBVARA ANDROID ", "State: uploading post object");
        PostNotificationManager notificationManager = PostNotificationManager.getInstance(getApplicationContext());
        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        boolean didSetNotifications = authenticationManager.getUser().isNotificationsEnabled();

        String postObjectJSON = postObjectMap.get(localPostId);
        try {
            PostObject postObject = PostObject.fromJson(getApplicationContext(), postObjectJSON);
            JSONObject postJson = postObject.getPostJson();

            String postObjectContent = postJson.toString();

            // Overwrites the stored snapshot with the request JSON that is sent below.
            postObjectMap.put(localPostId, postObjectContent);

            // A null default schedule date means posting now; otherwise the post is marked
            // scheduled so cancelNotification later picks the scheduled messages.
            if (postObject.getDefaultScheduleDate() == null) {
                if (didSetNotifications) {
                    notificationManager.showPostingState(localPostId);
                }
            } else {
                scheduledMap.put(localPostId, true);

                if (didSetNotifications) {
                    notificationManager.showScheduledState(localPostId);
                }
            }

            String accessToken = AuthenticationManagerFactory.getAuthenticationManager(ObvaraPostService.this).getAccessToken();
            String userID = authenticationManager.getUserID();
            UserProfileManager profileManager = UserProfileManager.getInstance(getApplicationContext());
            Profile currentProfile = profileManager.getCurrentProfile();
            String organizationID = currentProfile.getOrganizationID();
            String groupID = currentProfile.getGroupID();

            Log.d("OBVARA ANDROID ", "State: Post object to upload: " + postObjectContent);

            // The bundle carries the request URI under com.obvara.android.arg.uri, and that URI
            // becomes the intent data.
            Bundle params = RequestsHelper.getUploadPostObjectRequest(accessToken, userID, organizationID, groupID, postObjectContent);

            Uri uri = params.getParcelable("com.obvara.android.arg.uri");
            Intent intent = new Intent(getApplicationContext(), UploadPostObjectWS.class);
            intent.setData(uri);
            intent.putExtra("params", params);
            intent.putExtra("localPostID", localPostId);
            startService(intent);

        } catch (AssertionError | Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            notifyFailedWithError(localPostId, e.getLocalizedMessage());
        }
    }

    /**
     * Seeds the retry state from a history detail JSON. It needs a post_id and a networks array,
     * or JSONException propagates to the caller.
     */
    private void setRetryFromHistoryInitialState(String localPostID, String postDetail, String postImplUrl) throws JSONException {
        JSONObject postDetailJSONObj = new JSONObject(postDetail);
        String postId = postDetailJSONObj.getString(POST_ID);
        postIdMap.put(localPostID, postId);
        postImplURLMap.put(localPostID, postImplUrl);

        String postNetworkTargetsFromHistory = getPostNetworkTargetsFromHistory(postDetailJSONObj);
        retryPostIdsMap.put(localPostID, postNetworkTargetsFromHistory);
    }

    /**
     * Only network entries whose history reports an error become targets. For example, one errored
     * entry with post n2, account a1, page "null" and kind k in group g maps n2 to "g:a1:a1:k" and
     * returns "\"n2\"".
     */
    private String getPostNetworkTargetsFromHistory(JSONObject postDetailJSONObj) throws JSONException {
        JSONArray targetsJSONArr = new JSONArray();
        JSONArray networksJSONArr = postDetailJSONObj.getJSONArray("networks");
        String groupID = postDetailJSONObj.optString(GROUP_ID);
        for (int j = 0; j < networksJSONArr.length(); j++) {
            JSONObject networkObj = networksJSONArr.getJSONObject(j);
            AccountPostDetail accountsPostHistory = new AccountPostDetail(networkObj);

            if (accountsPostHistory.isWithError()) {
                String networkPostID = accountsPostHistory.getPostID();
                String accountID = accountsPostHistory.getAccountID();
                String pageID = accountsPostHistory.getPageID();
                //Network kind
                String id = accountsPostHistory.getKind();
                if (pageID.equals(NULL_STRING)) {
                    pageID = accountID;
                }
                String networkTargetData = groupID + ":" + accountID + ":" + pageID + ":" + id;

                networkPostIdMap.put(networkPostID, networkTargetData);

                targetsJSONArr.put(networkPostID);

            }
        }

        // JSONArray.join quotes each string, so ids n1 and n2 become "\"n1\",\"n2\"".
        return targetsJSONArr.join(",");
    }

    //Builds the comma separated list of network post ids
    //and stores each target's info (keyed by network post id) for updating UI status
    private String getPostNetworksTargets(JSONObject postResultObj) throws JSONException {
        JSONArray targetsJSONArray = new JSONArray();

        JSONArray networkJSONArray = postResultObj.getJSONArray("networks");
        String groupID = postResultObj.optString(GROUP_ID);
        for (int i = 0; i < networkJSONArray.length(); i++) {
            JSONObject jsonObject = networkJSONArray.getJSONObject(i);
            // Each network entry must have post_id; account and page ids fall back to the
            // network-prefixed keys, which are also required when used.
            String networkPostID = jsonObject.getString(POST_ID);
            String accountID = jsonObject.optString(ACCOUNT_ID);

            if (TextUtils.isEmpty(accountID)) {
                accountID = jsonObject.getString("networkUserId");
            }

            String pageID = jsonObject.optString(PAGE_ID);
            if (TextUtils.isEmpty(pageID)) {
                pageID = jsonObject.getString("networkPageId");
            }

            // A page id of the text "null" is replaced by the account id, so the key always has
            // four filled parts when the ids are present.
            if (pageID.equals(NULL_STRING)) {
                pageID = accountID;
            }

            // Uses optString here, so a missing type and networkId leave the last part empty
            // instead of throwing.
            String type = jsonObject.optString(TYPE);
            if (TextUtils.isEmpty(type)) {
                type = jsonObject.optString("networkId");
            }

            // For example, group g1, account a5, page "null" and type t2 give "g1:a5:a5:t2".
            String networkTargetData = groupID + ":" + accountID + ":" + pageID + ":" + type;

            networkPostIdMap.put(networkPostID, networkTargetData);

            targetsJSONArray.put(networkPostID);


        }

        //Return comma sep. networkPostID list
        return targetsJSONArray.join(",");

    }

    /**
     * Every status broadcast shares this action and the local_post_id extra; the ACTION extra
     * tells them apart.
     */
    private Intent createBroadcastIntent(String localPostID) {
        Intent intent = new Intent();
        intent.putExtra("local_post_id", localPostID);
        intent.setAction("com.obvara.android.obvara.post.SERVICE_UPDATE_ACTION");
        return intent;
    }

    /**
     * Clears only the retry-related maps; postObjectMap, scheduledMap and networkPostIdMap are
     * handled elsewhere.
     */
    private synchronized void removePostInfo(String localPostID) {
        //Clean post maps if no longer necessary
        postIdMap.remove(localPostID);
        postImplURLMap.remove(localPostID);
        retryPostIdsMap.remove(localPostID);
    }

    /**
     * Drops one id from a comma list, comparing with quotes stripped but keeping the other pieces
     * as they were. For example, "\"11\",\"12\"" without 11 gives "\"12\"", and removing the last
     * id gives an empty string.
     */
    private String removeRetryTarget(String targetIds, String networkPostID) {
        StringBuilder remaining = new StringBuilder();
        for (String target : targetIds.split(",")) {
            if (!target.isEmpty() && !target.replace("\"", "").equals(networkPostID)) {
                if (remaining.length() > 0) {
                    remaining.append(",");
                }
                remaining.append(target);
            }
        }
        return remaining.toString();
    }

    /**
     * A scheduled post does not go through Pusher, so it is finished here: success notification,
     * then its maps are cleared.
     */
    private void notifyScheduled(String localPostID) {
        Intent intent = createBroadcastIntent(localPostID);
        intent.putExtra("ACTION", "ACTION_POST_SCHEDULED");
        sendBroadcast(intent);

        cancelNotification(localPostID, true);
        removePostInfo(localPostID);
        postObjectMap.remove(localPostID);
    }

    /**
     * Only a broadcast; the notification stays because network posting is still to follow.
     */
    private void notifyPostUploaded(String localPostID) {
        Intent intent = createBroadcastIntent(localPostID);
        intent.putExtra("ACTION", "POST_UPLOADED");
        sendBroadcast(intent);
    }

    /**
     * The maps are left in place, so a later "posting" command can retry with the same ids.
     */
    private void notifyFailedWithError(String localPostID, String errorMsg) {
        Intent intent = createBroadcastIntent(localPostID);
        intent.putExtra("ACTION", "ACTION_POST_FAIL");
        intent.putExtra("MESSAGE", errorMsg);
        sendBroadcast(intent);

        cancelNotification(localPostID, false);
    }

    /**
     * The broadcast carries the local post id and the network's account key. An error is attached
     * only if it is non-null, non-blank and not the text "null".
     */
    private void updateNetworkPostingStatus(String localPostID, String postId, String networkPostID, boolean posted, String errorMessage, JSONObject callToActionObj) {
        // account_key is null when the network post id has no entry in networkPostIdMap.
        Intent intent = createBroadcastIntent(localPostID);
        intent.putExtra("ACTION", "ACTION_POST_UPDATE");
        intent.putExtra("post_id", postId);
        intent.putExtra("account_key", networkPostIdMap.get(networkPostID));
        intent.putExtra("POSTED", posted);
        if (!"null".equals(errorMessage) && errorMessage != null && errorMessage.trim().length() > 0) {
            intent.putExtra("ERROR", errorMessage);
        }

        if (callToActionObj != null) {
            intent.putExtra("CALL_TO_ACTION", callToActionObj.toString());
        }

        sendBroadcast(intent);
    }

    /**
     * Always passed to cancelNotification as a success; per-network failures were already sent as
     * ACTION_POST_UPDATE broadcasts.
     */
    private void didFinishedPosting(String localPostID) {
        Intent intent = createBroadcastIntent(localPostID);
        intent.putExtra("ACTION", "ACTION_POST_FINISHED");
        sendBroadcast(intent);

        cancelNotification(localPostID, true);
    }

    /**
     * Picks one of four outcome notifications from withSuccess and whether the post was marked
     * scheduled.
     */
    private synchronized void cancelNotification(String localPostID, boolean withSuccess) {
        PostNotificationManager notificationManager = PostNotificationManager.getInstance(getApplicationContext());

        AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
        boolean didSetNotifications = authenticationManager.getUser().isNotificationsEnabled();

        //Lets keep a map of this locally
        Boolean isNowScheduled = scheduledMap.get(localPostID);
        //Remove first before checking
        notificationManager.cancelNotification(localPostID);

        if (didSetNotifications) {
            if (isNowScheduled == null) {
                if (!withSuccess) {
                    notificationManager.showPostErrorMessage(localPostID);
                } else {
                    notificationManager.showPostedMessage(localPostID);
                }
            } else {
                if (!withSuccess) {
                    notificationManager.showScheduledPostErrorMessage(localPostID);
                } else {
                    notificationManager.showScheduledMessage(localPostID);
                }
            }
        }

        // Removing the flag means a later retry of the same local post shows the non-scheduled
        // messages.
        scheduledMap.remove(localPostID);
    }

    /**
     * Posts at once when Pusher is connected; otherwise it waits for the connection callback. Any
     * exception is turned into a failure broadcast.
     */
    private void startPost(final String localPostID, String postId, String postImplRequest, String postTargetsIds) {
        try {
            if (postImplRequest == null) {
                //Fallback when no implementation url is known
                postImplRequest = DEFAULT_POST_IMPL_ENDPOINT;
            }
            final PusherImpl pusher = PusherImpl.getInstance(getApplicationContext());
            pusher.removeNotifications();

            final String finalPostImplRequest = postImplRequest;
            if (pusher.isConnected()) {
                Log.d("OBVARA ANDROID ", "State: Posting");

                PostNotificationManager notificationManager = PostNotificationManager.getInstance(getApplicationContext());
                AuthenticationManager authenticationManager = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext());
                boolean didSetNotifications = authenticationManager.getUser().isNotificationsEnabled();

                if (didSetNotifications) {
                    notificationManager.showPostingProgress(localPostID);
                }

                startPusher(pusher, localPostID, postId, postTargetsIds, finalPostImplRequest);
            } else {
                // The callback is set before renewChannel, so it is already in place when the
                // connection result arrives.
                pusher.setNotifyOnConnected(new PusherImpl.NotifyOnConnected() {
                    @Override
                    public void onConnected(boolean success) {
                        pusher.removeNotifications();
                        if (success) {
                            startPusher(pusher, localPostID, postId, postTargetsIds, finalPostImplRequest);
                        } else {
                            // A failed connection reports a generic error, and the maps stay for a
                            // retry.
                            notifyFailedWithError(localPostID, getString(R.string.unknown_error));
                        }
                    }
                });
                // Concatenation with an empty string turns the device id into a String of any
                // type.
                String deviceId = "" + AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getDeviceId();
                pusher.renewChannel(AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUserID(), deviceId);
            }
        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
            notifyFailedWithError(localPostID, e.getLocalizedMessage());
        }
    }

    /**
     * Registers the per-post handler before startPosting, so it is in place when posting begins.
     */
    private void startPusher(final PusherImpl pusher, final String localPostID, String postId, String postTargetsIds, String postImplRequest) {
        // Binds the channel only once per PusherImpl instance.
        if (!pusher.didBindChannel()) {
            pusher.bindToChannel();
        }

        pusher.addHandlerForPostID(postId, new PusherImpl.PostHandler() {
            @Override
            public void onProcessing(String postId) {
            }

            @Override
            public void onPartial(String postId, String postStatus, boolean posted, String errorMessage, JSONObject callToActionJSON) {
                // The second string argument, named postStatus, is the network post id. The status
                // broadcast reads networkPostIdMap before the posted entry is removed below.
                updateNetworkPostingStatus(localPostID, postId, postStatus, posted, errorMessage, callToActionJSON);

                if (posted) {
                    networkPostIdMap.remove(postStatus);
                    // On a retry, each network that now succeeds is dropped from the retry list,
                    // and the entry goes away when none remain.
                    String retryTargetIds = retryPostIdsMap.get(localPostID);
                    if (retryTargetIds != null) {
                        String remainingTargetIds = removeRetryTarget(retryTargetIds, postStatus);
                        if (remainingTargetIds.isEmpty()) {
                            retryPostIdsMap.remove(localPostID);
                        } else {
                            retryPostIdsMap.put(localPostID, remainingTargetIds);
                        }
                    }
                } else {
                    //Keep reference of the network post id
                    if (retryPostIdsMap.containsKey(localPostID)) {
                        // Appends the failed id unquoted; the substring check skips an id already
                        // in the list, quoted or not.
                        String currentTargetIds = retryPostIdsMap.get(localPostID);
                        if (!currentTargetIds.contains(postStatus)) {
                            currentTargetIds += "," + postStatus;
                            retryPostIdsMap.put(localPostID, currentTargetIds);
                        }
                    } else {
                        // The first failure starts the list, so onFinished keeps the post's ids
                        // for a retry.
                        retryPostIdsMap.put(localPostID, postStatus);
                    }
                }
            }

            @Override
            public void onFinished(String postId) {
                // Reports the end of posting whether or not some networks failed.
                didFinishedPosting(localPostID);
                Log.d("OBVARA ANDROID ", "State: Finished");

                //Removing info only if posting was successful (to use it for retry!)
                if (!retryPostIdsMap.containsKey(localPostID)) {
                    // Ids are kept only while some target still needs a retry.
                    removePostInfo(localPostID);
                }

                // Stops the service once no post holds retry targets or an implementation URL.
                if (retryPostIdsMap.isEmpty() && postImplURLMap.isEmpty()) {
                    stopSelf();
                }
            }
        });

        // Sends the server post id, the quoted comma list of targets and the endpoint to Pusher.
        pusher.startPosting(postId, postTargetsIds, postImplRequest);

    }

    @Override
    public void onDestroy() {
        Log.d("OBVARA ANDROID ", "State: Closing PostService");

        // Pairs with the registration in onCreate.
        unregisterReceiver(onPostObjectUploadReceiver);

        super.onDestroy();
    }
}
