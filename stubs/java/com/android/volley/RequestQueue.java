// Stand-in for VolleyPlus' com.android.volley.RequestQueue (unserved): runs requests over HttpURLConnection.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs queued requests, highest priority first, on a pool of worker threads, and delivers their
 * results and upload progress on the main thread.
 */
public class RequestQueue {

    /** Picks requests for {@link #cancelAll(RequestFilter)}. */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private static final int THREAD_POOL_SIZE = 4;
    private static final int TIMEOUT_MS = 30000;
    private static final int CHUNK_SIZE = 8192;
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT"};

    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<>();
    /** Requests added and not yet finished. */
    private final Set<Request<?>> current = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int sequence;
    private boolean started;

    /**
     * Starts the worker threads; later calls change nothing.
     */
    public synchronized void start() {
        // Volley's start stops and restarts its dispatchers on a repeat call, but this stub keeps
        // the first workers and returns. This stub also starts no cache thread, so nothing is ever
        // served from a cache.
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            dispatch(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "Volley-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (current) {
            request.sequence = sequence++;
            current.add(request);
        }
        queue.add(request);
        return request;
    }

    /**
     * Cancels every added, unfinished request that the filter picks.
     */
    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void dispatch(final Request<T> request) {
        Response<T> response = null;
        if (!request.isCanceled()) {
            try {
                response = request.parseNetworkResponse(perform(request));
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (RuntimeException e) {
                response = Response.error(new VolleyError(e));
            }
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (current) {
                    current.remove(request);
                }
                if (result == null || request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    /**
     * Sends the request and reads the response.
     *
     * @throws VolleyError on a connection failure or a status outside 2xx
     */
    private NetworkResponse perform(final Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Each request gets one attempt with a fixed 30000 ms limit, whereas Volley retries
            // according to each request's retry policy.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestMethod(METHOD_NAMES[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                writeBody(connection, request, body);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[CHUNK_SIZE];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), TextUtils.join(", ", header.getValue()));
                }
            }
            // Any non-2xx status becomes a plain VolleyError wrapping an IOException, and the body
            // read above is dropped. In Volley the error keeps the NetworkResponse, and a 401 or
            // 403 gives an AuthFailureError.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP status " + status);
            }
            return new NetworkResponse(data.toByteArray(), headers);
        } catch (IOException e) {
            throw new VolleyError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Streams the body in chunks; a request that is a {@link Response.ProgressListener} hears of
     * each chunk on the main thread.
     */
    private void writeBody(HttpURLConnection connection, Request<?> request, byte[] body) throws IOException {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        connection.setFixedLengthStreamingMode(body.length);
        final long total = body.length;
        try (OutputStream out = connection.getOutputStream()) {
            for (int offset = 0; offset < body.length; offset += CHUNK_SIZE) {
                out.write(body, offset, Math.min(CHUNK_SIZE, body.length - offset));
                if (request instanceof Response.ProgressListener) {
                    final Response.ProgressListener listener = (Response.ProgressListener) request;
                    final long sent = Math.min(offset + CHUNK_SIZE, body.length);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(sent, total);
                        }
                    });
                }
            }
        }
    }
}
