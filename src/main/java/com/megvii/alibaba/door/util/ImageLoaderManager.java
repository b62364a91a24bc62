/*
 * A two-thread pool decodes images off the main thread and a main-thread handler applies them;
 * both are created lazily by initImageLoader, which loadSimplay calls itself.
 */
package com.megvii.alibaba.door.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an http(s) URL or a file path into an ImageView on a background thread. The placeholder
 * shows while loading and stays on failure. A newer request for the same view wins.
 */
public class ImageLoaderManager {

    private static final String TAG = ImageLoaderManager.class.getSimpleName();
    private static ExecutorService sExecutor;
    private static Handler sMainHandler;

    /**
     * The lock makes concurrent first calls create one pool; the context argument is not read, so
     * null is accepted.
     */
    public static synchronized void initImageLoader(Context context) {
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(2);
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void loadSimplay(final String url, final ImageView view, final Drawable placeholder) {
        initImageLoader(null);
        if (placeholder != null) view.setImageDrawable(placeholder);
        // The tag marks the newest URL requested for this view; results for older URLs are
        // discarded below.
        view.setTag(url);
        // A null or empty URL leaves the placeholder and also cancels any pending load, since the
        // tag no longer matches it.
        if (url == null || url.isEmpty()) return;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, the only thread allowed to touch the view; a
                        // failed decode leaves the placeholder.
                        if (bitmap != null && url.equals(view.getTag())) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Anything not starting with an http scheme is treated as a local file path; a missing
            // or unreadable file yields null.
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "load failed: " + url + ", " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
