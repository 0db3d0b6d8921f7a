/*
 * Turns broadcast intents about posting progress into typed callbacks: onReceive reads the ACTION
 * extra, picks the matching abstract hook and pulls only that action's extras, so a subclass
 * implements the hooks and never parses intents. Senders and this receiver must use the same extra
 * keys and action values declared here. Any action value without a case is logged to Crashlytics
 * and reaches no hook.
 */
package com.obvara.android.obvara.post.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public abstract class ObvaraPostServiceReceiver extends BroadcastReceiver {

    public static final String MESSAGE = "MESSAGE";
    /**
     * Key of the extra that selects the callback; onReceive switches on this extra, not on the
     * intent's own action.
     */
    public static final String ACTION = "ACTION";
    public static final String SERVICE_UPDATE_ACTION = "com.obvara.android.obvara.post.SERVICE_UPDATE_ACTION";
    /**
     * Matching is by value, so senders must use these constants: several values, such as this one,
     * differ from their constant names.
     */
    public static final String ACTION_MEDIA_UPLOADED = "MEDIA_UPLOADED";
    public static final String ACTION_MEDIA_UPLOADED_FAILED = "MEDIA_UPLOADED_FAILED";
    public static final String ACTION_POST_UPLOADED = "POST_UPLOADED";
    public static final String ACTION_POST_UPDATE = "ACTION_POST_UPDATE";
    public static final String ACTION_POST_FINISHED = "ACTION_POST_FINISHED";
    public static final String ACTION_POST_SCHEDULED = "ACTION_POST_SCHEDULED";
    public static final String ACTION_FILE_UPLOADING = "ACTION_FILE_UPLOADING";
    public static final String ACTION_POST_FAIL = "ACTION_POST_FAIL";
    public static final String UPLOAD_PROGRESS = "UPLOAD_PROGRESS";
    public static final String ACCOUNT_KEY = "account_key";

    /**
     * Extra keys read only for ACTION_POST_UPDATE; POSTED defaults to false when absent.
     */
    public static final String POSTED = "POSTED";
    public static final String ERROR = "ERROR";
    public static final String CALL_TO_ACTION= "CALL_TO_ACTION";


    public static final String POST_ID = "post_id";

    public abstract void onMediaUpLoaded(String localPostId);

    public abstract void onMediaUpLoadedFailed(String localPostId);

    public abstract void onPostUploaded(String localPostId);

    /**
     * error and callToAction are null when their extras were absent, and a non-null String when
     * present.
     */
    public abstract void onPostDidReceiveUpdate(String localPostId, String providerKey, boolean posted,
                                                   String error, String callToAction);

    public abstract void onPostDidFinishedPosting(String localPostId);

    public abstract void onPostScheduled(String localPostId);

    public abstract void onPostFileUploading(String localPostId, int uploadProgress);

    public abstract void onPostFailedWithErrorMessage(String localPostId, String error);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ACTION extra gives null, and switching on a null String throws
        // NullPointerException, so every sender must set it.
        String action = intent.getStringExtra(ACTION);
        // The post id arrives under "local_post_id", not under POST_ID
        String localPostId = intent.getStringExtra("local_post_id");

        switch (action){
            case ACTION_POST_FINISHED:
                onPostDidFinishedPosting(localPostId);
                break;

            case ACTION_POST_SCHEDULED:
                onPostScheduled(localPostId);
                break;

            case ACTION_POST_UPDATE:
                boolean posted = intent.getBooleanExtra(POSTED, false);
                String error = null, cta=null;
                if(intent.hasExtra(ERROR)) {
                    // Concatenation makes any present extra a non-null String: an ERROR extra put
                    // with a null value arrives as the text "null".
                    error = "" + intent.getStringExtra(ERROR);
                }
                if(intent.hasExtra(CALL_TO_ACTION)) {
                    cta = "" + intent.getStringExtra(CALL_TO_ACTION);
                }

                String providerKey = intent.getStringExtra(ACCOUNT_KEY);
                onPostDidReceiveUpdate(localPostId, providerKey, posted, error, cta);
                break;

            case ACTION_FILE_UPLOADING:
                // A missing UPLOAD_PROGRESS extra reports 0.
                int progress = intent.getIntExtra(UPLOAD_PROGRESS, 0);
                onPostFileUploading(localPostId, progress);
                break;

            case ACTION_MEDIA_UPLOADED:
                onMediaUpLoaded(localPostId);
                break;

            case ACTION_MEDIA_UPLOADED_FAILED:
                onMediaUpLoadedFailed(localPostId);
                break;

            case ACTION_POST_UPLOADED:
                onPostUploaded(localPostId);
                break;
            case ACTION_POST_FAIL:
                // errorMsg is null when the sender put no MESSAGE extra.
                String errorMsg = intent.getStringExtra(MESSAGE);
                onPostFailedWithErrorMessage(localPostId, errorMsg);
                break;
            default:
                // Unknown actions are logged here and dropped, so adding an action value needs a
                // new case and hook.
                Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", "No registered action with name: "+action);
                break;
        }
    }
}
