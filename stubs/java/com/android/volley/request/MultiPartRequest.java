// Stand-in for VolleyPlus' com.android.volley.request.MultiPartRequest (unserved).
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request of the added files. Subclasses parse the response;
 * {@link #onProgress} hears of the upload.
 */
public abstract class MultiPartRequest<T> extends Request<T> implements Response.ProgressListener {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CRLF = {'\r', '\n'};
    private final Response.Listener<T> listener;
    private final Map<String, String> files = new LinkedHashMap<>();
    private final String boundary = "----" + UUID.randomUUID();

    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Adds the file at the path as a part of the given field name.
     */
    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * @throws IllegalStateException when a file cannot be read (the request then fails)
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                String type = URLConnection.guessContentTypeFromName(f.getName());
                writePartHeader(body, "name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"",
                        type != null ? type : "application/octet-stream");
                try (InputStream in = new FileInputStream(f)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                body.write(CRLF);
            }
            body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Body not readable", e);
        }
        return body.toByteArray();
    }

    private void writePartHeader(ByteArrayOutputStream body, String disposition, String type) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition
                + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(UTF_8));
    }

    /**
     * Called on the main thread after each chunk of the body is sent.
     */
    @Override
    public void onProgress(long transferredBytes, long totalSize) {
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
