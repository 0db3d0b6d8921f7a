/*
 * Builds the request URL from the URI plus query pairs, opens an HttpURLConnection, writes a form
 * body for POST and PUT, reads the whole response as UTF-8 text, and only after the connection is
 * closed picks one callback by status code. encode turns a Bundle into the form body and read
 * drains a stream; no state is kept between calls, and the callback runs on the calling thread.
 */
package com.obvara.android.obvara.http;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Runs one HTTP request synchronously over HttpURLConnection and reports its result to a
 * ResponseCallBack.
 */
public class HttpHelper {

    public enum Verbs {GET, POST, PUT, DELETE}

    /**
     * Appends query to the URI, sends body form-url-encoded (POST and PUT only) and headers as
     * given, then calls cb.onSuccessful for 2xx, onServerError for 5xx, onFailed for any other
     * status and onNoConnection, with an empty response, when the exchange fails with an
     * IOException. Bundle values are sent in their String.valueOf form.
     */
    public static void executeRequest(Uri action, Verbs verb, Bundle query, Bundle body, Bundle headers, ResponseCallBack cb) {
        Uri.Builder builder = action.buildUpon();
        if (query != null) {
            for (String key : query.keySet()) {
                builder.appendQueryParameter(key, String.valueOf(query.get(key)));
            }
        }

        HttpResponse response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setRequestMethod(verb.name());
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, String.valueOf(headers.get(key)));
                }
            }
            // A body given with GET or DELETE is silently dropped.
            if (body != null && (verb == Verbs.POST || verb == Verbs.PUT)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(encode(body).getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null; the
            // response then carries null data with its code.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new HttpResponse(in == null ? null : read(in), code);
        } catch (IOException e) {
            Log.e("OBVARA ANDROID ", "No connection to " + action, e);
            Crashlytics.getInstance().core.logException(e);
            // Any IOException lands here, including a malformed URL or a failed body write, not
            // only a lost network; the finally block still disconnects.
            cb.onNoConnection(new HttpResponse());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        int code = response.getCode();
        // For example 204 goes to onSuccessful, 503 to onServerError, and 302, 404 or -1 (not
        // valid HTTP) to onFailed.
        if (code >= 200 && code < 300) {
            cb.onSuccessful(response);
        } else if (code >= 500) {
            cb.onServerError(response);
        } else {
            cb.onFailed(response);
        }
    }

    private static String encode(Bundle params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (String key : params.keySet()) {
            // For keys a=1 and b="x y", in keySet order, this gives "a=1&b=x+y".
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return data.toString("UTF-8");
    }
}
