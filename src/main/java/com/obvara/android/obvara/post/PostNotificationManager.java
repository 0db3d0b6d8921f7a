/*
 * Shows and updates one system notification per post id as a post moves through posting,
 * scheduling, retrying, uploading and finished states. A single process-wide instance holds one
 * NotificationCompat.Builder whose text, progress and dismiss flags every show method mutates
 * before notifying, so any value a call does not set carries over from the previous call,
 * whichever post it was for. Post ids map to notification ids through getNotificationID, so
 * repeated calls for one post replace its notification rather than adding another.
 */
package com.obvara.android.obvara.post;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PostNotificationManager{

    private final NotificationCompat.Builder mBuilder;
    private final NotificationManagerCompat mNotifyManager;
    private final Context mContext;

    private int notificationsID = 0;

    private Map<String, Integer> notificationMap = new HashMap<>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PostNotificationManager instance;

    public static PostNotificationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PostNotificationManager.class) {
                if (instance == null) {
                    // The first caller's context is reduced to the application context; later
                    // calls ignore their argument.
                    instance = new PostNotificationManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PostNotificationManager(Context context) {
        mContext = context.getApplicationContext();

        // Numbering starts at a random point below Integer.MAX_VALUE/2 and counts up by one per
        // new post id, leaving over a billion steps before the int would overflow.
        notificationsID = new Random().nextInt(Integer.MAX_VALUE/2);
        mNotifyManager = NotificationManagerCompat.from(mContext);

        // These values are only the starting state; the show methods overwrite text, style,
        // progress and dismiss flags on this same builder.
        mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.icon_notificacion)
                .setContentTitle(mContext.getString(R.string.obvara))
                .setContentText(mContext.getString(R.string.posting))
                .setProgress(0, 0, false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.posting)))
                .setAutoCancel(false)
                .setColor(mContext.getResources().getColor(R.color.bluetheme_color))
                .setOngoing(true);

    }

    public void showPostingState(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.posting) + "...")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.posting) + "..."));
        // Not dismissible while the post is in flight: ongoing and not auto-cancelled.
        allowCancel(false);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }


    public void showScheduledState(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.scheduling) + "...")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.scheduling) + "..."));

        allowCancel(false);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    private int getNotificationID(String postId) {
        // The first call for a post id claims the next number and later calls return the same one,
        // e.g. with the counter at 500, post A gets 500, post B 501, and A again 500.
        if(!notificationMap.containsKey(postId)){
            //saving the post id into a map in order to be able to update the notification after
            notificationMap.put(postId, notificationsID++);
        }

        //Finally we use only the map.
        return notificationMap.get(postId);
    }

    public void showRetryingState(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.retrying) + "...")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.retrying) + "..."));

        allowCancel(false);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showPostingProgress(String postId) {
        // Only switches the bar to indeterminate; the text stays whatever the previous show call
        // set.
        mBuilder.setProgress(0, 0, true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showUploadProgress(String postId, int progress){
        mBuilder.setContentText(mContext.getString(R.string.uploading) + "...")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.uploading) + "..."));

        // progress is read against a maximum of 100, so callers pass a percentage.
        mBuilder.setProgress(100, progress, false);
        allowCancel(false);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showPostErrorMessage(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.there_was_an_error_posting))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.there_was_an_error_posting)));
        mBuilder.setProgress(0, 0, false);

        allowCancel(true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showUploadedMessage(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.uploaded))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.uploaded)));

        // Progress is not reset here, so a bar left by showUploadProgress stays visible.
        allowCancel(true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showPostedMessage(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.posted))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.posted)));
        mBuilder.setProgress(0, 0, false);

        allowCancel(true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showScheduledPostErrorMessage(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.rescheduling_error_message))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.rescheduling_error_message)));
        mBuilder.setProgress(0, 0, false);

        allowCancel(true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void showScheduledMessage(String postId) {
        mBuilder.setContentText(mContext.getString(R.string.scheduled))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.scheduled)));
        mBuilder.setProgress(0, 0, false);

        allowCancel(true);
        mNotifyManager.notify(getNotificationID(postId), mBuilder.build());
    }

    public void cancelNotification(String postId) {
        // The shared builder's bar is cleared so the next notification built does not inherit it;
        // the map entry stays, so a later show call for this post reuses its old id.
        if(notificationMap.containsKey(postId)){
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.cancel(notificationMap.get(postId));
        } else {
            // An unknown post id is only logged and reported; nothing is cancelled.
            String eMessage = "Not notification to cancel.";
            Log.e("OBVARA ANDROID ", eMessage);
            Crashlytics.getInstance().core.log(Log.ERROR, "OBVARA ANDROID ", eMessage);
        }
    }

    private void allowCancel(boolean value){
        // true lets the user swipe the notification away and removes it on tap; false pins it as
        // ongoing.
        mBuilder.setAutoCancel(value);
        mBuilder.setOngoing(!value);
    }

    public void cancelAll() {
        // Removes every notification this app posted, but notificationMap keeps its ids for later
        // calls.
        mNotifyManager.cancelAll();
    }

}
