package com.obvara.android.obvara.pusher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.api.services.GetNewChannelWS;
import com.obvara.android.obvara.http.UriBuilder;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Pusher implementation
 */
public class PusherImpl  {
    /** Pusher client */
    private Pusher pusher;

    /** Uses SHARED PREFERENCES */
    private final Context context;

    /** Request queue from volley */
    private RequestQueue queue;

    /** Channel to bind */
    private Channel channel;

    /** Last subscribed channelName */
    private String channeldSubscribed;

    /** True if it is connected on pusher */
    private boolean connected;

    /** True if it is connecting on pusher */
    private boolean connecting;

    /** Uses static values for sharedpref */
    private static final String PUSHER_PREF = "push.pref", CHANNEL_PREF = "c0";

    /** Post status values */
    public static final String PROCESSING_STATUS = "processing", FINISHED_STATUS="finished", PARTIAL_STATUS="partial";

    /** Keys of the post event data */
    public final String ACTION = "action", POSTID = "postid", NETWORKS = "networks", NETWORK="network", POSTED = "posted", ERROR="error", STATUS = "status";

    /** A hashmap with several post listener */
    private final HashMap<String, PostHandler> postHandlers;

    /** The listener to call when connect on pusher */
    private NotifyOnConnected notifyOnConnected;

    /** Singleton instance */
    private static PusherImpl instance = null;

    /**
     * Constructor
     *
     * @param context The app context
     */
    public PusherImpl(Context context) {
        this.context = context;

        pusher = new Pusher("YOUR_PUSHER_APP_KEY");
        connected = false;
        connecting = false;
        channeldSubscribed = null;
        postHandlers = new HashMap<String, PostHandler>();
        queue = Volley.newRequestQueue(context);

        IntentFilter filter = new IntentFilter();

        filter.addAction("onNewPushChannel");
        context.registerReceiver(callbackReceiver, filter);
    }

    /**
     * Returns instance of pusher.
     *
     * @param context The app context
     * @return Instance of pusher implementation
     */
    public static synchronized PusherImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (PusherImpl.class) {
                if (instance == null) {
                    instance = new PusherImpl(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Tells if Pusher is connected
     *
     * @return True if it is connected
     */
    public boolean isConnected() {
        return (pusher != null) && connected;
    }

    /**
     * Tells if Pusher is connecting
     *
     * @return True if it is connecting
     */
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Disconnects the pusher, and all attributes are set to their default values.
     */
    public void disconnect() {
        Log.d("OBVARA ANDROID ", "State: Disconnecting pusher");

        pusher.disconnect();
        connecting = false;
        connected = false;
        channeldSubscribed = null;
        channel = null;
    }

    /**
     * Requests a new channel through the {@link GetNewChannelWS} service.
     *
     * @param userId The id of the signed-in user
     * @param deviceId The id of this device
     */
    public void renewChannel(String userId, String deviceId) {
        Bundle params = GetNewChannelWS.buildRequest(userId, deviceId);

        final Intent i = new Intent(context, GetNewChannelWS.class);
        i.setData((Uri) params.getParcelable("com.obvara.android.arg.uri"));
        i.putExtra("params", params);

        context.startService(i);    // Start the request
    }

    /**
     * Notify Pusher Engine to notify on connect.
     *
     * @param callback The listener to call when connected
     */
    public void setNotifyOnConnected(NotifyOnConnected callback) {
        notifyOnConnected = callback;
    }

    /**
     * Remove the current handler
     */
    public void removeNotifications() {
        notifyOnConnected = null;
    }

    /**
     * Gets the saved channel name, or a default one if none is saved
     */
    public String getChannelName() {
        String channelName =
        context.getSharedPreferences(PUSHER_PREF, 0).getString(CHANNEL_PREF, getDefaultChannelName());

        return channelName;
    }

    /**
     * Remove the channel name
     */
    public void removeChannel() {
        context.getSharedPreferences(PUSHER_PREF, 0).edit().remove(CHANNEL_PREF).apply();
    }

    /**
     * A Default channel name
     */
    private String getDefaultChannelName() {
        return "" + (Math.random()*12) + System.currentTimeMillis() + (Math.random()*12);
    }

    /**
     * Subscribes to the saved channel and listens for post events
     */
    public void bindToChannel() {
        String channel0 = getChannelName();

        channel = pusher.subscribe(channel0);
        channel.bind("post", new SubscriptionEventListener(){
            @Override
            public void onEvent(String channel, String eventName, final String data) {
                if (!channel.equals(channeldSubscribed) || !"post".equals(eventName)) return;

                try {
                    JSONObject object = new JSONObject(data);
                    final String status = object.optString(STATUS), postid = object.optString(POSTID);

                    if (postid == null) return;
                    if (status == null) return;

                    PostHandler handler = postHandlers.get(postid);

                    if (handler == null) return;

                    if (PROCESSING_STATUS.equals(status)) {
                        handler.onProcessing(postid);
                    } else if (FINISHED_STATUS.equals(status)) {
                        handler.onFinished(postid);

                        // When post is finished, unregister
                        postHandlers.remove(postid);
                    } else if (PARTIAL_STATUS.equals(status)) {
                        boolean posted = object.optBoolean(POSTED, false);
                        String network = object.getString(NETWORK), error = object.optString(ERROR);
                        JSONObject action = object.optJSONObject(ACTION);

                        handler.onPartial(postid, network, posted, error, action);
                    } else {
                        postHandlers.remove(postid);
                    }

                    synchronized (postHandlers) {
                        if (postHandlers.size() == 0 ) {
                            disconnectOnTimeout();
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                }
            }

            /**
             * Disconnects after 45 seconds if no post handlers are left
             */
            private void disconnectOnTimeout() {
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            synchronized (postHandlers) {
                                if (postHandlers.size() == 0) {
                                    disconnect();
                                }
                            }
                        } finally {
                            timer.cancel();
                        }
                    }
                };

                timer.schedule(task, 45000);
            }
        });
    }

    /**
     * Checks if channel was bound to Pusher.
     *
     * @return True if channel already was bound.
     */
    public boolean didBindChannel() { return getChannelName().equals(channeldSubscribed); }

    /**
     * Sends the request to execute a post
     *
     * @param postID The id from post
     * @param networks The networks
     * @param postimpl The postimpl
     */
    public void startPosting(final String postID, final String networks, final String postimpl) {
        try {
            String path = UriBuilder.executePostEndpoint();
            String url = path;

            final long timeStamp = Calendar.getInstance().getTimeInMillis();

            StringRequest myReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if ("OK".equals(response)) {
                                // ELSE handle as finished!
                            } else {
                                PostHandler handler = postHandlers.get(postID);

                                if (handler != null) {
                                    postHandlers.remove(postID);
                                    handler.onFinished(postID);
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            Log.i("TAG", "Error: " + error);

                            PostHandler handler = postHandlers.get(postID);

                            if (handler != null) {
                                postHandlers.remove(postID);
                                handler.onFinished(postID);
                            }
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("channel", channeldSubscribed);
                    params.put("ts", timeStamp + "");
                    params.put("pid", postID);
                    params.put("net", networks.replace("\\", "").replace("\"", ""));
                    params.put("action", "post");
                    params.put("postimpl", postimpl);

                    return params;
                }
            };

            queue.add(myReq);
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Add the handler from post
     *
     * @param postid The id from post
     * @param handler The handler
     */
    public void addHandlerForPostID(String postid, PostHandler handler) {
        postHandlers.put(postid, handler);
    }

    /**
     * The callback when Pusher Connected.
     *
     * @see #onConnected(boolean)
     */
    public static abstract class NotifyOnConnected {
        /**
         * Notifies that Pusher is connected, if connected is true.
         *
         * @param connected True if connected on Pusher.
         */
        public abstract void onConnected(boolean connected);
    }

    public static abstract class PostHandler {

        /**
         * The post is on accountX waiting to be posted. This can be retried. (processing)
         *
         * @param postid The uuid we used in requests
         */
        public abstract void onProcessing(String postid);

        /**
         * Reports the result of the post on one network. (partial)
         *
         * @param postid The uuid we used in requests
         */
        public abstract void onPartial(String postid, String network, boolean posted, String error, JSONObject action);

        /**
         * The post has ended on all accounts. ALl retries should stop. (finished)
         *
         * @param postid The uuid we used in requests
         */
        public abstract void onFinished(String postid);
    }

    /**
     * Called when a new push channel is received
     */
    private BroadcastReceiver callbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String channelName = getDefaultChannelName();

            if (intent != null) {
                channelName = intent.getStringExtra("channelName");
            }

            context.getSharedPreferences(PUSHER_PREF, 0).edit().putString(CHANNEL_PREF, channelName).apply();

            channeldSubscribed = "" + channelName;
            bindToChannel();

            pusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(final ConnectionStateChange change) {
                    if (change.getCurrentState() == ConnectionState.CONNECTED) {
                        connected = true;
                        connecting = false;
                    } else if (change.getCurrentState() == ConnectionState.CONNECTING) {
                        connected = false;
                        connecting = true;
                    } else if (change.getCurrentState() == ConnectionState.DISCONNECTED || change.getCurrentState() == ConnectionState.DISCONNECTING) {
                        connected = false;
                        connecting = false;
                    }

                    if (connected) {
                        if (notifyOnConnected != null) {
                            notifyOnConnected.onConnected(connected);
                        }
                    }
                }

                @Override
                public void onError(String message, String code, Exception e) {
                    connected = false;
                    connecting = false;
                    channel = null;

                    if (e != null) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            }, ConnectionState.ALL);
        }
    };
}
