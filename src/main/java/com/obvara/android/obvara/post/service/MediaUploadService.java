/*
 * Runs as a started Android service that uploads a post's local media files as multipart POSTs and
 * reports each result to the local posts waiting for it. Each upload is keyed by the media id
 * joined with the current profile's photo-quality key. Three maps track that key: whether a
 * request is in flight, the server's JSON once it has finished, and the post ids waiting for it.
 * Intents ask for a media result for a post, start the next local file, or cancel. On success the
 * response goes to the bound ObvaraPostService for each waiting post and is cached; on failure
 * waiting posts get a broadcast.
 */
package com.obvara.android.obvara.post.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.helpers.ObvaraRequestQueue;
import com.obvara.android.obvara.http.UriBuilder;
import com.obvara.android.obvara.post.LocalMediaObject;
import com.obvara.android.obvara.post.MediaObject;
import com.obvara.android.obvara.post.PostNotificationManager;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.profile.Profile;
import com.obvara.android.obvara.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MediaUploadService extends Service {
    public static final String ACTION_UPLOAD_MEDIA = "com.obvara.android.obvara.post.service.upload.media";
    public static final String ACTION_CANCEL_UPLOAD_MEDIA = "com.obvara.android.obvara.post.service.cancel.upload.media";
    public static final String ACTION_REQUEST_MEDIA_UPDATE = "media_upload_action";

    public static final String FILE_ID_EXTRA = "file_id";
    public static final String REQUESTED_MEDIA_IDS_EXTRA = "requestes_files_ids";

    /**
     * Set by mConnection once the bind to ObvaraPostService completes and cleared on disconnect;
     * onStartCommand and the success listener call it to update posts.
     */
    private ObvaraPostService mBoundService;
    /**
     * True once doBindService has requested the bind, so doUnbindService unbinds only once.
     */
    private boolean mIsBound;
    /**
     * Server JSON for finished uploads, keyed by upload id; entries are never removed here, so a
     * later request for the same id and quality is answered from this map.
     */
    private Map<String, JSONObject> uploadedMedia = new HashMap<>();
    /**
     * Marks upload ids with a request in flight; only the key is checked, and it is removed on
     * success, error or cancel.
     */
    private Map<String, Boolean> uploadingMedia = new HashMap<>();
    /**
     * Local post ids waiting for each upload id; the same post can be added twice, and then it is
     * updated or notified once per entry.
     */
    private Map<String, List<String>> pendingRequests = new HashMap<>();

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((ObvaraPostService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    void doBindService() {
        bindService(new Intent(getApplicationContext(), ObvaraPostService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binds at creation so that upload results can be passed to ObvaraPostService.
        doBindService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service after its process was
        // killed; that branch clears notifications and stops instead of resuming uploads.
        if (intent != null) {
            Profile profile = UserProfileManager.getInstance(getApplicationContext()).getCurrentProfile();
            String uploadId;
            String userId = AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext())
                    .getUserID();
            switch (intent.getAction()) {
                // Example: requested id "m7" with a quality key of 2 gives upload id "m72"; a
                // cached result is delivered at once, otherwise the post joins the waiting list
                // and an upload starts only if none is in flight for that id.
                case ACTION_REQUEST_MEDIA_UPDATE:
                    String requestedUpdateId = intent.getStringExtra(REQUESTED_MEDIA_IDS_EXTRA);
                    String localPostId = intent.getStringExtra("local_post_id");
                    // Without a profile nothing can be keyed or uploaded, so the intent is
                    // dropped; START_STICKY still asks the system to restart the service.
                    if (profile == null) {
                        return START_STICKY;
                    }
                    String quality = "" + (int) profile.getGroup().getPhotoQualityKey();
                    uploadId = requestedUpdateId + quality;

                    if (uploadedMedia.containsKey(uploadId)) {
                        JSONObject mediaObject = uploadedMedia.get(uploadId);
                        mBoundService.updatePostObjectWithUploadedMedia(localPostId, requestedUpdateId,
                                mediaObject);
                    } else {
                        if (pendingRequests.containsKey(uploadId)) {
                            pendingRequests.get(uploadId).add(localPostId);
                        } else {
                            List<String> posts = new ArrayList<>();
                            posts.add(localPostId);
                            pendingRequests.put(uploadId, posts);
                        }
                        if (!uploadingMedia.containsKey(uploadId)) {
                            // The file sent is the next not-yet-uploaded local media from
                            // PostObject, not one looked up by the requested id; if none remains,
                            // no request starts and the post stays waiting.
                            MediaObject media = getLocalFileToUpload();
                            if (media != null) {
                                startUpload(profile, userId, uploadId, media);
                            }
                        }
                    }
                    break;
                case ACTION_UPLOAD_MEDIA:
                    if (profile == null) {
                        return START_STICKY;
                    }

                    // The upload id is built from the media found; with none, it becomes "null"
                    // plus the quality key, but the null check below stops any upload.
                    MediaObject media = getLocalFileToUpload();
                    String mediaId = media != null ? media.getId() : null;
                    String qualityKey = "" + (int) profile.getGroup().getPhotoQualityKey();
                    uploadId = mediaId + qualityKey;

                    if (media != null && !uploadedMedia.containsKey(uploadId)
                            && !uploadingMedia.containsKey(uploadId)) {
                        startUpload(profile, userId, uploadId, media);
                    }

                    break;
                case ACTION_CANCEL_UPLOAD_MEDIA:
                    String fileId = intent.getStringExtra(FILE_ID_EXTRA);
                    if (profile == null) {
                        return START_STICKY;
                    }
                    uploadId = fileId + ("" + (int) profile.getGroup().getPhotoQualityKey());

                    // Cancelling happens only when no post waits for this id; with waiting posts
                    // the request keeps running. Cancelling by tag drops the queued request, and
                    // clearing the in-flight mark lets a later intent start it again.
                    if (!pendingRequests.containsKey(uploadId)) {
                        ObvaraRequestQueue.getInstance(getApplicationContext()).cancellAllWithTag(uploadId);
                        uploadingMedia.remove(uploadId);
                    }

                    break;
            }
        } else {
            Log.d("OBVARA ANDROID ", "State: MediaUploadService is recreating after process kill");
            PostNotificationManager.getInstance(getApplicationContext()).cancelAll();
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Marks the id as in flight before sending so a second intent for the same id does not start a
     * duplicate, then builds the group media URL from the user, organization and group ids.
     */
    public void startUpload(Profile profile, String userId, String uploardId, MediaObject media) {
        Log.d("OBVARA ANDROID ", "State: Uploading media");

        String groupId = profile.getGroupID();

        uploadingMedia.put(uploardId, true);
        final String urlString = UriBuilder
                .buildUri("user/{userId}/organization/{organizationId}/group/{groupId}/media", userId,
                        profile.getOrganizationID(), groupId).toString();
        startUploadRequest(media, uploardId, urlString);
    }

    /**
     * Scans all media of the shared PostObject and keeps the last local one whose wasUploaded is
     * false, since the loop does not stop at the first match; returns null when there is no local
     * media or all of it is uploaded.
     */
    protected MediaObject getLocalFileToUpload() {
        PostObject postObject = PostObject.getInstance(getApplicationContext());
        List<MediaObject> medias = postObject.getMediaObjects();

        MediaObject media = null;
        //Find next file to be uploaded
        if (postObject.hasAnyLocalMediaType()) {
            for (MediaObject mediaToBeUploaded : medias) {
                if (mediaToBeUploaded.isLocalMedia() && !((LocalMediaObject) mediaToBeUploaded).wasUploaded()) {
                    media = mediaToBeUploaded;
                }
            }
        }
        return media;
    }

    /**
     * Builds a multipart POST tagged with the upload id so a cancel intent can find it in the
     * queue; the listeners below keep the three maps in step.
     */
    protected void startUploadRequest(final MediaObject localMediaToUpload, final String uploadID,
            String urlString) {
        final MultiPartRequest<JSONObject> request = new MultiPartRequest<JSONObject>(Request.Method.POST,
                urlString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Order matters: the in-flight mark goes first, then each waiting post
                        // gets the response through ObvaraPostService, then the result is cached
                        // and the waiting list dropped, so requests arriving later are served from
                        // the cache.
                        uploadingMedia.remove(uploadID);
                        finishNotification(uploadID, true);
                        if (pendingRequests.containsKey(uploadID)) {
                            for (String postID : pendingRequests.get(uploadID)) {
                                mBoundService.updatePostObjectWithUploadedMedia(postID, localMediaToUpload.getId
                                        (), response);
                            }
                        }
                        uploadedMedia.put(uploadID, response);
                        pendingRequests.remove(uploadID);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every waiting post gets a failure broadcast, the waiting list is dropped, and
                // the service stops if no other upload id still has waiting posts.
                uploadingMedia.remove(uploadID);
                if (pendingRequests.containsKey(uploadID)) {
                    for (String postID : pendingRequests.get(uploadID)) {
                        notifyFailedWithError(postID, getString(R.string.generic_request_error));
                    }
                }
                pendingRequests.remove(uploadID);
                finishNotification(uploadID, false);
                if (pendingRequests.isEmpty()) {
                    stopSelf();
                }
            }
        }) {
            // Last percentage seen, starting at 0, so a report is sent only when the value rises
            // by at least one point.
            public int lastProgress;

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders
                            (response));
                } catch (Exception e) {
                    // Waiting posts are kept, so the error listener that follows notifies them
                    // for this id.
                    Crashlytics.getInstance().core.logException(e);
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                super.onProgress(transferredBytes, totalSize);
                String tag = (String) getTag();
                if (!isCanceled()) {
                    // Example: 512 of 2048 bytes gives 25; if the previous value was 24 it is
                    // reported, while a repeated 25 is not.
                    int value = (int) ((transferredBytes * 100) / totalSize);
                    if (value >= lastProgress + 1) {
                        notifyUploadProgress(tag, value);
                    }
                    lastProgress = value;
                } else {
                    // Once the request is cancelled, progress callbacks drop the waiting posts and
                    // remove the notification under the request's tag.
                    pendingRequests.remove(uploadID);
                    PostNotificationManager
                            .getInstance(getApplicationContext())
                            .cancelNotification(tag);
                }
            }
        };

        // Headers carry the current access token and ask for a kept-alive multipart connection.
        Map<String, String> headers = new HashMap<>();
        headers.put("Obvara-AccessToken", AuthenticationManagerFactory.getAuthenticationManager(this)
                .getAccessToken());
        headers.put("Connection", "Keep-Alive");
        headers.put("ENCTYPE", "multipart/form-data");

        String file = localMediaToUpload.getUrl();
        // Uses the path returned by ImageUtils.writeUprightJpeg when it is non-null, otherwise the
        // media URL as stored. The form field name is the upload id.
        File uprightFile = ImageUtils.writeUprightJpeg(getApplicationContext(), file);
        if (uprightFile != null) {
            file = uprightFile.getPath();
        }

        request.setHeaders(headers);
        request.addFile(uploadID, file);

        ObvaraRequestQueue obvaraRequestQueue = ObvaraRequestQueue.getInstance
                (getApplicationContext());
        // Adding the request with the upload id as its tag ties it to the id that cancel intents
        // use.
        obvaraRequestQueue.addToRequestQueue(request, uploadID);
        obvaraRequestQueue.startQueue();
    }

    /**
     * Progress reaches the notification only when the user has notifications enabled. It is
     * broadcast to every waiting post either way, with ACTION_FILE_UPLOADING and the percentage.
     */
    private void notifyUploadProgress(String uploadID, int progress) {
        PostNotificationManager mPostNotificationManager = PostNotificationManager.getInstance(
                getApplicationContext());
        // Only show if user has notifications enabled
        if (AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUser().isNotificationsEnabled()) {
            mPostNotificationManager.showUploadProgress(uploadID, progress);
        }

        if (pendingRequests.containsKey(uploadID)) {
            for (String localPostId : pendingRequests.get(uploadID)) {
                Intent i = createBroadcastIntent(localPostId);

                i.putExtra("ACTION", "ACTION_FILE_UPLOADING");
                i.putExtra("UPLOAD_PROGRESS", progress);

                sendBroadcast(i);
            }
        }
    }

    /**
     * Sends a failure broadcast for one post, carrying the message text for display.
     */
    private void notifyFailedWithError(String postID, String message) {
        Intent i = createBroadcastIntent(postID);

        i.putExtra("ACTION", "MEDIA_UPLOADED_FAILED");
        i.putExtra("MESSAGE", message);

        sendBroadcast(i);
    }

    /**
     * The progress notification for the id is always removed first; then, if notifications are
     * enabled, a success or error message replaces it.
     */
    private void finishNotification(String uploadId, boolean success) {
        PostNotificationManager mPostNotificationManager = PostNotificationManager.getInstance(
                getApplicationContext());
        mPostNotificationManager.cancelNotification(uploadId);
        // Only show if user has notifications enabled
        if (AuthenticationManagerFactory.getAuthenticationManager(getApplicationContext()).getUser().isNotificationsEnabled()) {
            if (!success) {
                mPostNotificationManager.showPostErrorMessage(uploadId);
            } else {
                mPostNotificationManager.showUploadedMessage(uploadId);
            }
        }
    }

    /**
     * All broadcasts share one action and carry the local post id, so receivers filter on that
     * action and pick out their own post.
     */
    private Intent createBroadcastIntent(String postID) {
        Intent i = new Intent();
        i.putExtra("local_post_id", postID);
        i.setAction("com.obvara.android.obvara.post.SERVICE_UPDATE_ACTION");
        return i;
    }

    @Override
    public void onDestroy() {
        Log.d("OBVARA ANDROID ", "State: Closing MediaUploadService");
        super.onDestroy();
        // Releases the connection to ObvaraPostService that was made in onCreate.
        doUnbindService();
    }
}
