/*
 * Runs one HTTP request described by a Bundle on the loader's background thread and returns the
 * HttpResponse through the support-library loader lifecycle. The constructor reads the verb, URI
 * and parameter bundles. onStartLoading shows a progress indicator and forces a load, and
 * loadInBackground calls HttpHelper.executeRequest and handles each callback outcome.
 * deliverResult caches the response so a later start can skip the request. Error toasts go through
 * a Handler, so they run on that handler's thread rather than on the worker.
 */
package com.obvara.android.obvara.http;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.ServerErrorActivity;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.ui.MitoActivityIndicator;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpLoader extends AsyncTaskLoader<HttpResponse> {

    private final static String MESSAGE = "message";
    private final Context context;
    private final Bundle mBodyParams;
    private final HttpHelper.Verbs mVerb;
    private final MitoActivityIndicator mitoActivityIndicator;
    private Uri mAction;
    private Uri oldAction;
    private Bundle mHeaderParams;
    private Bundle mQueryParams;
    private HttpResponse mHttpResponse;
    private boolean loadingEnabled = true;

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the loader, so that thread
     * must have one; messages posted from loadInBackground are handled there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            Bundle b = msg.getData();
            String messagge = b.getString(MESSAGE);

            Toast.makeText(getContext(), messagge,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    });


    public HttpLoader(Context context, Bundle args) {
        super(context);
        this.context = context;
        oldAction = mAction;
        // valueOf throws IllegalArgumentException for an unknown HTTP_VERB name and
        // NullPointerException when the key is missing.
        mVerb = HttpHelper.Verbs.valueOf(args.getString("HTTP_VERB"));
        mAction = (Uri) args.getParcelable("com.obvara.android.arg.uri");
        mQueryParams = (Bundle) args.getParcelable("com.obvara.android.arg.query.params");
        mBodyParams = (Bundle) args.getParcelable("com.obvara.android.arg.body.params");
        mHeaderParams = (Bundle) args.getParcelable("com.obvara.android.arg.headers");
        mitoActivityIndicator = new MitoActivityIndicator(context);
    }

    public void setLoadingTemporalmessage(int resource) {
        mitoActivityIndicator
                .setTemporalMessage(context.getResources().getString(resource));
    }

    @Override
    protected void onStartLoading() {
        if (oldAction != null && oldAction.equals(mAction)) {
            if (mHttpResponse != null) {
                super.deliverResult(mHttpResponse);
            }
        }
        // A request is made only when nothing is cached (first start, or after onReset cleared it)
        // or onContentChanged was signalled; otherwise starting again issues no new request.
        if (mHttpResponse == null || takeContentChanged()) {
            // Showing here and hiding at the end of loadInBackground both check loadingEnabled, so
            // set it before the load starts.
            if (isLoadingEnabled()) {
                mitoActivityIndicator.show();
            }
            forceLoad();
        }
    }

    public boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    public void setOnCancelRequestListener(DialogInterface.OnCancelListener listener) {
        mitoActivityIndicator.setOnCancelListener(listener);
    }

    public void setCancelableRequestLoading(boolean cancelable) {
        mitoActivityIndicator.setCancelable(cancelable);
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    @Override
    public HttpResponse loadInBackground() {

        // A one-element array lets the anonymous callback store the outcome, since an anonymous
        // class cannot assign a local variable.
        final HttpResponse[] requestResponse = {null};
        HttpHelper.executeRequest(mAction, mVerb, mQueryParams, mBodyParams, mHeaderParams, new ResponseCallBack() {

            @Override
            public void onSuccessful(HttpResponse response) {

                requestResponse[0] = response;
            }

            @Override
            public void onFailed(HttpResponse response) {
                // Failure bodies are read as a JSON array whose first object has a message field,
                // e.g. [{"message":"Bad token"}] toasts Bad token; any other shape, including [],
                // throws JSONException, which is only logged, so no toast shows.
                String responseData = response.getData();
                if (responseData != null) {
                    try {
                        JSONArray jArray = new JSONArray(response.getData());
                        String messagge = jArray.getJSONObject(0).getString(MESSAGE);
                        showMessagge(messagge);
                    } catch (JSONException e) {
                        Log.e("SAMPLEAPP ANDROID ", e.toString());
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
                // Stored whether or not the message parsed, so the caller still gets the failed
                // response.
                requestResponse[0] = response;
            }

            @Override
            public void onServerError(HttpResponse response) {
                Crashlytics.getInstance().core.log(Log.ERROR, "SAMPLEAPP ANDROID ", "Internal server error on: " + String.valueOf(mAction));
                Intent serverErrorActivity = new Intent();
                serverErrorActivity.setClass(context, ServerErrorActivity.class);
                context.startActivity(serverErrorActivity);
                requestResponse[0] = response;
            }

            @Override
            public void onNoConnection(HttpResponse httpResponse) {
                // Broadcasts the lost connection first, then toasts the localized notice.
                BroadcastSender.sendNoConnectionMessage(getContext(), false);
                showMessagge(getContext().getString(R.string.no_network_connection));
                requestResponse[0] = httpResponse;
            }
        });

        if (loadingEnabled) {
            mitoActivityIndicator.hide();
        }

        return requestResponse[0];
    }

    /**
     * Packs the text under the same key that the handler reads back.
     */
    private void showMessagge(String messagge) {

        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(MESSAGE, messagge);
        msg.setData(b);

        handler.sendMessage(msg);
    }


    @Override
    public void deliverResult(HttpResponse data) {
        // Caches the result so that onStartLoading can skip the request on a later start.
        mHttpResponse = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        // Asks the loader framework to cancel the current load; the cached response is kept, so a
        // later start reuses it.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next onStartLoading issue a fresh request.
        mHttpResponse = null;
    }
}
