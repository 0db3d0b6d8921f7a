package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.content.Intent;

import com.obvara.android.obvara.http.HttpResponse;

/**
 * Class that provide methods to send broadcasts to notify some actions.
 *
 */
public class BroadcastSender {

    //====================================================================================
    // PUBLIC
    //====================================================================================

    public interface Broadcasts {
        String SHOW_PAGES_DIALOG = "show_pages_dialog";
        String DELETE_POST_OBJECT = "delete_post_object";
        String UPDATE_MEDIA_OBJECT_UI = "updateMediaObjectOnUI";
        String REDRAW_PLUGINS_HEADER_BROADCAST = "redrawPlugin";
        String UPDATE_POST_TEXT = "update_post_text";
        String UPDATE_POSTCOUNT = "uptate_post_count";
        String UPDATE_INUSE = "uptate_header_bar_account";
        String UPDATE_PLUGINS_IMG_URL = "updatePluginsUrlImages";
        String UPDATE_DEFAULT_FRAGMENT = "redraw_default_fragment";
        String UPDATE_ALL_NETWORKS_FRAGMENT = "redraw_all_networks";
        String UPDATE_FRIENDS_UI = "updateFriendsOnUI";
        String REDRAW_FRAGMENTS = "redraw_first_fragment";
        String UPDATE_HASHTAGS_UI = "updateHashTagsOnUI";
        String UPDATE_KEYBOARD = "update_keyboard";
        String UPDATE_SCHEDULED_COUNT = "update_scheduled_count";
        String REDRAW_DRAWER_AVATARS = "redrawDrawerAvatars";
        String ON_NEW_PUSH_CHANNEL = "onNewPushChannel";
        String ON_USER_INFO_STARTED = "on_user_info_started";
        String ON_USER_INFO_COMPLETED = "on_user_info_completed";
        String MITO_INTERNET_CONNECTION_STATUS = "mito_internet_connection_status";
        String ON_DEFAULT_POST_FRAGMENT_INIT = "inflating_post_fragment_view";
        String UPDATE_USER_INFORMATION = "com.obvara.android.obvara.mito.get.account.information";
        String NOTIFY_SUCCESS_UPLOAD_POST_OBJECT = "success_upload_post_object";
        String NOTIFY_FAILED_UPLOAD_POST_OBJECT = "failed_upload_post_object";

    }

    public interface Params {
        String KEY = "key";
        String MESSAGE = "MESSAGE";
        String CHANNEL_NAME = "channelName";
        String SUCCESS = "success";
        String KIND = "kind";
        String RESPONSE = "response";
    }

    //====================================================================================
    // STATIC
    //====================================================================================

    /**
     * Send a Broadcast to notify that we want to show pages selection dialog.
     *
     * @param context context to send broadcast.
     */
    public static void showPagesDialog(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.SHOW_PAGES_DIALOG);
        context.sendBroadcast(intent);
    }

    /**
     * Send a Broadcast to notify that we want to set scheduled posts count text.
     *
     * @param context context to send broadcast.
     */
    public static void updateScheduledCount(Context context) {
        Intent i = new Intent();
        i.setAction(Broadcasts.UPDATE_SCHEDULED_COUNT);
        context.sendBroadcast(i);
    }

    /**
     * Send a Broadcast to notify that we want to delete the post object.
     *
     * @param context context to send broadcast.
     */
    public static void deletePostObject(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.DELETE_POST_OBJECT);
        context.sendBroadcast(intent);
    }

    /**
     * Send a Broadcast to notify that we want to redraw plugins headers.
     *
     * @param context context to send broadcast.
     */
    public static void redrawHeaderBar(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.REDRAW_PLUGINS_HEADER_BROADCAST);
        context.sendBroadcast(intent);
    }

    /**
     * Send a Broadcast to notify that we want to Update Post textView count.
     *
     * @param context context to send broadcast.
     */
    public static void updatePostCount(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.UPDATE_POSTCOUNT);
        context.sendBroadcast(intent);
    }

    /**
     * Send a Broadcast to notify that we want to Update InUse texView to the user selected.
     *
     * @param context context to send broadcast.
     */
    public static void updateInUse(Context context, String msg) {
        Intent i = new Intent();
        i.setAction(Broadcasts.UPDATE_INUSE);
        i.putExtra(Params.KEY, msg);
        context.sendBroadcast(i);
    }

    /**
     * Send a Broadcast to notify that we want to redraw the images in drawer selectable headers.
     *
     * @param context context to send broadcast.
     */
    public static void redrawDrawerAvatars(Context context) {
        Intent i = new Intent();
        i.setAction(Broadcasts.REDRAW_DRAWER_AVATARS);
        context.sendBroadcast(i);
    }
    /**
     * Send a Broadcast to notify that we want to update the default fragment (after pick from preferences).
     *
     * @param context context to send broadcast.
     */
    public static void updateDefaultFragment(Context context) {
        Intent i = new Intent();
        i.setAction(Broadcasts.UPDATE_DEFAULT_FRAGMENT);
        context.sendBroadcast(i);
    }

    /**
     * Send a Broadcast to notify that we want to reDraw fragments on click.
     *
     * @param context context to send broadcast.
     */
    public static void redrawFragments(Context context){
        Intent fdIntent = new Intent();
        fdIntent.setAction(Broadcasts.REDRAW_FRAGMENTS);
        context.sendBroadcast(fdIntent);
    }

    /**
     * This method is used in the connectivity broadcasting, to send a message whenever the device internet connection is changed
     * @param context context to send broadcast.
     * @param isOn a boolean indicating if ethe network is connected or disconnected.
     */
    public static void sendNoConnectionMessage(Context context, boolean isOn){
        Intent intent = new Intent();
        intent.setAction(Broadcasts.MITO_INTERNET_CONNECTION_STATUS);
        intent.putExtra(Params.MESSAGE,isOn);
        context.sendBroadcast(intent);
    }

    /**
     * Send a broadcast message to views that they should  update the hashtags list used in the autocomplete for this session
     * @param context context to send broadcast.
     */
    public static void sendUpdateHashTags(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.UPDATE_HASHTAGS_UI);
        context.sendBroadcast(intent);
    }

    /**
     * Send a broadcast message to views that they should update the friends list used in the autocomplete for this session
     * @param context context to send broadcast.
     */
    public static void sendUpdateFriends(Context context, String kind) {
        Intent intent = new Intent();
        intent.putExtra(Params.KIND, kind);
        intent.setAction(Broadcasts.UPDATE_FRIENDS_UI);
        context.sendBroadcast(intent);
    }

    /**
     * Send a broadcast message to notify that the media object UI should be updated.
     * @param context context to send broadcast.
     */

    public static void updateMediaObjectUI(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.UPDATE_MEDIA_OBJECT_UI);
        context.sendBroadcast(intent);
    }

    /**
     * Send a Broadcast with the new push channel name taken from the response, if it is not blank.
     *
     * @param context context to send broadcast.
     */
    public static void sendNewChannelBroadcast(Context context, HttpResponse response){
        if (response != null) {
            String channelName = response.toString();
            if(channelName != null && channelName.trim().length()>0){
                Intent intent= new Intent();
                intent.setAction(Broadcasts.ON_NEW_PUSH_CHANNEL);
                intent.putExtra(Params.CHANNEL_NAME,channelName);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Send a broadcast message to the UI where user information is going to be showed.
     * @param context Context to send broadcast
     */
    public static void sendOnUserInfoRequestStarted(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.ON_USER_INFO_STARTED);
        context.sendBroadcast(intent);
    }

    /**
     * Send a broadcast message to the UI where user information is going to be showed.
     * @param context Context to send broadcast
     */
    public static void sendOnUserInfoRequestCompleted(Context context, boolean success) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.ON_USER_INFO_COMPLETED);
        intent.putExtra(Params.SUCCESS, success);
        context.sendBroadcast(intent);
    }

    public static void sendUpdatePostText(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.UPDATE_POST_TEXT);
        context.sendBroadcast(intent);
    }

    public static void sendOnDefaultPostFragmentInitBroadcast(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.ON_DEFAULT_POST_FRAGMENT_INIT);
        ctx.sendBroadcast(intent);
    }

    public static void updateAllNetworksFragment(Context context) {
        Intent intent = new Intent();
        intent.setAction(Broadcasts.UPDATE_ALL_NETWORKS_FRAGMENT);
        context.sendBroadcast(intent);
    }

    public static void sendSuccessPostObjectUploadResponse(Context ctx, String id, String data) {
        Intent intent = new Intent();
        intent.putExtra("localPostID", id);
        intent.putExtra("data", data);
        intent.setAction(Broadcasts.NOTIFY_SUCCESS_UPLOAD_POST_OBJECT);
        ctx.sendBroadcast(intent);
    }

    public static void sendFailPostObjectUploadResponse(Context ctx, String id, String data) {
        Intent intent = new Intent();
        intent.putExtra("localPostID", id);
        intent.putExtra("data", data);
        intent.setAction(Broadcasts.NOTIFY_FAILED_UPLOAD_POST_OBJECT);
        ctx.sendBroadcast(intent);
    }

}
