package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads and decodes images, keeping the most recent ones in memory.
 */
public final class ImageLoader {
    private static final int CACHE_SIZE = 40;

    /**
     * The true flag gives access order, so get also refreshes an entry. removeEldestEntry then
     * drops the least recently used bitmap when a 41st is put. The map is synchronized because
     * background loads and the main thread share it.
     */
    private static final Map<String, Bitmap> CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > CACHE_SIZE;
                }
            });

    private ImageLoader() {
    }

    /**
     * Downloads and decodes the image at url on the calling thread; null when it can't be had.
     * With useCache the bitmap is taken from, and kept in, the memory cache.
     */
    public static Bitmap getBitmap(String url, boolean useCache) {
        if (url == null) {
            return null;
        }
        if (useCache) {
            Bitmap cached = CACHE.get(url);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The stream closes before disconnect. The finally block disconnects even when
            // getInputStream or decoding throws.
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
        // Data that does not decode gives null and is not cached, so it is fetched again on the
        // next call.
        if (useCache && bitmap != null) {
            CACHE.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Shows the image at url in the view once it is loaded in the background. A recycled view that
     * was given another url in the meantime keeps that one.
     */
    public static void setImage(ImageView view, String url) {
        // The tag records the latest url asked for this view, and onPostExecute compares against
        // it, so a late result for an earlier url is dropped.
        view.setTag(url);
        Bitmap cached = CACHE.get(url);
        // On a miss this sets null, which clears the image the recycled view showed before.
        view.setImageBitmap(cached);
        if (cached == null) {
            // The thread pool lets several rows load in parallel instead of queueing on
            // AsyncTask's serial executor.
            new LoadTask(view, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView view;
        private final String url;

        LoadTask(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmap(url, true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
