// Stand-in for VolleyPlus' com.android.volley.toolbox.ImageLoader (unserved).
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads images by URL through a request queue, keeping them in an {@link ImageCache}. One request
 * serves every caller waiting for the same URL. Call it on the main thread.
 */
public class ImageLoader {

    /** Where loaded images are kept, by URL. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * Receives an image load's state: at once (with the cached bitmap, or none yet), then the
     * loaded bitmap or the error.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** One caller's hold on a load. */
    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private final ImageListener listener;

        ImageContainer(Bitmap bitmap, String requestUrl, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /**
         * Stops this caller hearing of the load; the request is cancelled when nobody waits for it.
         */
        public void cancelRequest() {
            List<ImageContainer> waiting = inFlight.get(requestUrl);
            if (waiting != null && waiting.remove(this) && waiting.isEmpty()) {
                inFlight.remove(requestUrl);
                requests.remove(requestUrl).cancel();
            }
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;
    private final Map<String, List<ImageContainer>> inFlight = new HashMap<>();
    private final Map<String, Request<Bitmap>> requests = new HashMap<>();

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * @return a listener that shows the default image while loading, then the bitmap or the
     * error image, in the view
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
            final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /**
     * Starts loading the image unless it is cached; the listener hears at once, then on the
     * outcome.
     */
    public ImageContainer get(final String url, ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        ImageContainer container = new ImageContainer(cached, url, listener);
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }
        List<ImageContainer> waiting = inFlight.get(url);
        if (waiting != null) {
            waiting.add(container);
            return container;
        }
        waiting = new ArrayList<>();
        waiting.add(container);
        inFlight.put(url, waiting);
        Request<Bitmap> request = new Request<Bitmap>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requests.remove(url);
                for (ImageContainer waiter : inFlight.remove(url)) {
                    waiter.listener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap != null ? Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response))
                        : Response.<Bitmap>error(new ParseError(new IllegalArgumentException("Not an image: " + url)));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
                requests.remove(url);
                for (ImageContainer waiter : inFlight.remove(url)) {
                    waiter.bitmap = bitmap;
                    waiter.listener.onResponse(waiter, false);
                }
            }
        };
        request.setPriority(Request.Priority.LOW);
        requests.put(url, request);
        queue.add(request);
        return container;
    }
}
