/*
 * Receives upload status broadcasts and passes each one to one of three abstract callbacks, which
 * a subclass implements. The status code chooses the callback: 1 for progress, 2 for completion
 * and 3 for an error. Call register with an Activity or Service before events are needed. Call
 * unregister later with that same object, because the registration belongs to that context.
 */
package com.obvara.android.mito.uploadservice;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    public AbstractUploadServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one with a different action, is ignored. The same action string is
        // used by the filters that register builds.
        if (intent != null && "com.obvara.android.mito.uploadservice.broadcast.status".equals(intent.getAction())) {
            // A missing status defaults to 0 and falls to the default branch, so no callback runs.
            // For example, status 2 carrying serverResponseCode 200 calls onCompleted(id, 200,
            // message).
            int status = intent.getIntExtra("status", 0);
            String uploadId = intent.getStringExtra("id");
            switch (status) {
                // progress
                case 1:
                    int progress = intent.getIntExtra("progress", 0);
                    onProgress(uploadId, progress);
                    break;
                // completed
                case 2:
                    // A missing response code becomes 0, and a missing message reaches onCompleted
                    // as null.
                    int responseCode = intent.getIntExtra("serverResponseCode", 0);
                    String responseMsg = intent.getStringExtra("serverResponseMessage");
                    onCompleted(uploadId, responseCode, responseMsg);
                    break;
                // error
                case 3:
                    Object errorExtra = intent.getSerializableExtra("errorException");
                    // If the extra is missing or holds a Serializable that is not an Exception,
                    // onError receives null.
                    Exception exception = errorExtra instanceof Exception ? (Exception) errorExtra : null;
                    onError(uploadId, exception);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Android throws IllegalArgumentException if unregister is called for a receiver that was
     * never registered with that context, so keep register and unregister paired.
     */
    public void register(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvara.android.mito.uploadservice.broadcast.status");
        activity.registerReceiver(this, intentFilter);
    }

    public void register(Service service) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvara.android.mito.uploadservice.broadcast.status");
        service.registerReceiver(this, intentFilter);
    }

    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    public void unregister(Service service) {
        service.unregisterReceiver(this);
    }

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

    public abstract void onError(String uploadId, Exception exception);
}
