package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads pictures by URL, keeping each in a file and in memory: a picture already kept comes back at
 * once; otherwise it is fetched in the background and handed to the callback on the main thread.
 */
public class AsyncImageLoader {

    /**
     * Hears a picture that was fetched; the bitmap is null when the fetch failed. args is free
     * for the caller: a mark that the caller puts on a callback it hands the picture on to.
     */
    public abstract static class ImageLoadCallback {
        public Object args;

        public abstract void imageLoaded(Bitmap bitmap, String url);
    }

    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> tasks = new ArrayList<>();
    private volatile boolean released;
    private volatile int generation;

    public AsyncImageLoader(Context context) {
    }

    /**
     * The picture at url, kept at cachePath: returned now when kept, else null now and later
     * through the callback.
     */
    public Bitmap loadImage(final String url, final String cachePath, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        final String key = TextUtils.isEmpty(cachePath) ? url : cachePath;
        Bitmap cached = MEMORY.get(key);
        if (cached == null && !TextUtils.isEmpty(cachePath) && new File(cachePath).isFile()) {
            cached = BitmapFactory.decodeFile(cachePath);
            if (cached != null) {
                MEMORY.put(key, cached);
            }
        }
        if (cached != null || released) {
            return cached;
        }
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).isDone()) {
                    tasks.remove(i);
                }
            }
            final int gen = generation;
            tasks.add(executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(url, cachePath);
                    if (bitmap != null) {
                        MEMORY.put(key, bitmap);
                    }
                    if (callback != null && !released && gen == generation) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!released && gen == generation) {
                                    callback.imageLoaded(bitmap, url);
                                }
                            }
                        });
                    }
                }
            }));
        }
        return null;
    }

    public Bitmap loadBitmap(String url, String cachePath, ImageLoadCallback callback) {
        return loadImage(url, cachePath, callback);
    }

    private Bitmap fetch(String url, String cachePath) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            if (!TextUtils.isEmpty(cachePath)) {
                File file = new File(cachePath);
                File dir = file.getParentFile();
                if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the fetches not yet done; their callbacks are not called. */
    public void cancelAll() {
        synchronized (tasks) {
            generation++;
            for (Future<?> f : tasks) {
                f.cancel(true);
            }
            tasks.clear();
        }
    }

    public void cancel() {
        cancelAll();
    }

    /** Stops the loader for good. */
    public void release() {
        released = true;
        cancelAll();
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
