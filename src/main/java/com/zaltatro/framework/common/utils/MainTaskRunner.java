package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.SingerImageFetcher;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.protocol.SingerImageResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Loads the singer picture of a song for the playing lists: the picture's address comes from the
 * server (SingerImageFetcher, by the song's hash and name), the picture itself through
 * AsyncImageLoader, from the picture's kept file when there is one.
 */
public class MainTaskRunner {
    private static final String TAG = "MainTaskRunner";

    /** Hears one load: whether it may start, and its end with the address found ("" or null none). */
    public interface Callback {
        boolean shouldLoad();

        void onLoadFinish(String url);

        void onCancel();
    }

    /** The address found for each song hash while the app runs. */
    private static final Map<String, String> URLS = new ConcurrentHashMap<String, String>();
    private static final ExecutorService LOOKUPS = Executors.newCachedThreadPool();

    private final AsyncImageLoader loader;

    public MainTaskRunner(Context context) {
        loader = new AsyncImageLoader(context);
    }

    /**
     * Runs on a worker thread. The picture is returned at once when it is kept; otherwise null, and
     * callback hears it once fetched. allowNetwork lets the address be asked of the server when it
     * is not known yet (for at most timeoutMs); keepUrl remembers the address found for the hash.
     * audioId is the song's id as the server knows it (0 unknown). listener may be null.
     */
    public Bitmap loadSingerImage(boolean allowNetwork, boolean keepUrl, final String hash, final String displayName,
            final long audioId, AsyncImageLoader.ImageLoadCallback callback, int timeoutMs, Callback listener) {
        if (listener != null && !listener.shouldLoad()) {
            listener.onCancel();
            return null;
        }
        AuthorAvatarEntity.AvatarImageItem image = null;
        String url = TextUtils.isEmpty(hash) ? null : URLS.get(hash);
        if (TextUtils.isEmpty(url) && allowNetwork) {
            image = lookUp(hash, displayName, audioId, timeoutMs);
            url = image == null ? null : image.path;
            if (keepUrl && !TextUtils.isEmpty(hash) && !TextUtils.isEmpty(url)) {
                URLS.put(hash, url);
            }
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            bitmap = loader.loadImage(url, image == null ? null : image.localPath, callback);
        }
        if (listener != null) {
            listener.onLoadFinish(url);
        }
        return bitmap;
    }

    private static AuthorAvatarEntity.AvatarImageItem lookUp(final String hash, final String displayName,
            final long audioId, int timeoutMs) {
        Future<SingerImageResult> future = LOOKUPS.submit(new Callable<SingerImageResult>() {
            @Override
            public SingerImageResult call() {
                return SingerImageFetcher.fetchSingerImage(hash, 0, audioId, displayName);
            }
        });
        try {
            SingerImageResult result = timeoutMs > 0 ? future.get(timeoutMs, TimeUnit.MILLISECONDS) : future.get();
            List<AuthorAvatarEntity.AvatarImageItem> images = result == null ? null : result.getImageList();
            return images == null || images.isEmpty() ? null : images.get(0);
        } catch (Exception e) {
            future.cancel(true);
            DebugLog.error(e);
            return null;
        }
    }
}
