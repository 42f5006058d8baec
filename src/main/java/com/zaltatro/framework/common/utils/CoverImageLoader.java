package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The album cover of a song (by its hash and singer's name) for a card: the cover service's
 * address through AlbumImageLoader, kept for the song once found, and its picture loaded off the
 * main thread. The callback hears the picture and its address on the main thread; the picture is
 * null when it couldn't be fetched, the address then being the one to try again with.
 */
public class CoverImageLoader {
    /** The size, in pixels, a cover address's "{size}" stands for. */
    private static final String COVER_SIZE = "400";
    private static final Map<String, String> coverUrls = new ConcurrentHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;

    public CoverImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The cover address found earlier for the song, or "" when none is kept yet. */
    public String getCachedCoverUrl(boolean sized, String hash, String singerName, long mixId) {
        String url = hash == null ? null : coverUrls.get(hash);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return sized ? url.replace("{size}", COVER_SIZE) : url;
    }

    /**
     * As below, sized and with the picture, with no time bound. No picture is kept here, so the
     * answer is null and the callback brings the picture.
     */
    public Bitmap loadCover(String hash, String singerName, AsyncImageLoader.ImageLoadCallback callback) {
        loadCover(true, true, hash, singerName, 0, callback, 0);
        return null;
    }

    /**
     * Finds and loads the song's cover off the main thread; the picture is fetched only with
     * withImage. timeoutMs bounds how long the caller waits: an answer later than that is dropped.
     */
    public void loadCover(final boolean sized, final boolean withImage, final String hash, final String singerName,
                          final long mixId, final AsyncImageLoader.ImageLoadCallback callback, final int timeoutMs) {
        final long start = System.currentTimeMillis();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = TextUtils.isEmpty(hash) ? null
                        : new AlbumImageLoader(context).load(hash, singerName, 0, 0).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    coverUrls.put(hash, url);
                }
                final String address = url == null ? null : (sized ? url.replace("{size}", COVER_SIZE) : url);
                final Bitmap bitmap = withImage && address != null ? BitmapUtil.loadBitmap(address, 0) : null;
                if (callback == null || (timeoutMs > 0 && System.currentTimeMillis() - start > timeoutMs)) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(bitmap, address);
                    }
                });
            }
        });
    }
}
