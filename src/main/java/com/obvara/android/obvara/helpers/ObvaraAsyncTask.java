package com.obvara.android.obvara.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.obvara.android.obvara.util.OnTaskCompletedListener;

/**
 * Abstract implementation of a AsyncTask.
 * <p/>
 * Always implement it if you want to execute a background action instead of using AsyncTask directly.
 */
public abstract class ObvaraAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private Context context;
    private OnTaskCompletedListener listener;

    /**
     * Constructor.
     * @param context current context to work with.
     * @param listener callback to manage when AsyncTask has been finished.
     */
    public ObvaraAsyncTask(Context context, OnTaskCompletedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Set the context to work with when the asynctask execution has been finished.
     * @param context current context to work with.
     * @param listener callback to manage when AsyncTask has been finished.
     */
    protected void attach(Context context, OnTaskCompletedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Detach the context for a future fragment or parent referenced was destroyed.
     */
    protected void detach() {
        if (context != null) {
            context = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (listener != null) {
            listener.onCompleted(result);
        }
        detach();
    }


}
