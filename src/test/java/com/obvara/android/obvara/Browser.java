package com.obvara.android.obvara;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's part of a WebView, which Robolectric doesn't load: records what the app asks the
 * WebView to load (with @Config(shadows = Browser.class)), and browse() fetches it from the server
 * replacement, fills and submits the page's form and hands each redirect to the WebViewClient.
 */
@Implements(WebView.class)
public class Browser extends ShadowWebView {

    private String url;
    private byte[] postData;
    private Map<String, String> headers = new HashMap<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.url = url;
        this.postData = postData;
    }

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, new HashMap<>());
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        this.url = url;
        this.postData = null;
        this.headers = headers;
    }

    /**
     * Loads what the WebView was last asked to load; on a page with a form, fills in the given
     * name/value pairs over the form's own values and submits it, as a user would. Stops at the
     * first address that is not http(s), after handing it to the WebViewClient; returns it.
     */
    public static String browse(WebView view, String... fields) throws Exception {
        Browser browser = Shadow.extract(view);
        String url = browser.url;
        byte[] data = browser.postData;
        for (int hop = 0; hop < 10; hop++) {
            if (!url.startsWith("http")) {
                browser.getWebViewClient().shouldOverrideUrlLoading(view, url);
                return url;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> header : browser.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 == 3) {
                String location = connection.getHeaderField("Location");
                if (location.startsWith("http") && browser.getWebViewClient().shouldOverrideUrlLoading(view, location)) {
                    return location;
                }
                url = location;
                data = null;
                continue;
            }
            String page = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            browser.getWebViewClient().onPageFinished(view, url);
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(page);
            if (!form.find()) {
                return url;
            }
            Map<String, String> values = new LinkedHashMap<>();
            Matcher input = Pattern.compile("<(?:input|textarea)[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(form.group(2));
            while (input.find()) {
                values.put(input.group(1), input.group(2) == null ? "" : input.group(2).replace("&quot;", "\"").replace("&amp;", "&"));
            }
            for (int i = 0; i + 1 < fields.length; i += 2) {
                values.put(fields[i], fields[i + 1]);
            }
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> value : values.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(value.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value.getValue(), "UTF-8"));
            }
            url = new URL(new URL(url), form.group(1).replace("&amp;", "&")).toString();
            data = body.toString().getBytes("UTF-8");
        }
        throw new IllegalStateException("Too many pages from " + browser.url);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
