/*
 * Loads singer avatar images for playing-list rows. loadCover first shows a default head image. It
 * then reuses a bitmap from the shared weak cache in PlayingItemController, keyed by the song
 * hash, or fetches one on BackgroundExecutor through MainTaskRunner.loadSingerImage. Every result
 * goes through showBitmap, which stores it in the shared cache and draws it only if the row is
 * still bound to the same key. loadingIds (row positions) and failedDisplayNames (keys whose last
 * load gave no URL) are read by the shouldLoad callback to skip duplicate and known-failed
 * requests, and clearState empties both.
 */
package com.zaltatro.android.mymusic.playing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.netmusic.bills.localplaying.PlayingItemController;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.MainTaskRunner;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * @title: 封面加载
 */

public class PlayingCoverLoader {

    /**
     * Handler on the main looper; it carries the background result back to the UI thread.
     */
    private Handler mainHandler = new SafeHandler(Looper.getMainLooper());
    private Context context;
    private MainTaskRunner imageLoader;
    /**
     * Row positions with a request in flight. A position is added in shouldLoad and removed when a
     * load finishes, delivers an image, or a bitmap is shown.
     */
    private ConcurrentSkipListSet<Integer> loadingIds = new ConcurrentSkipListSet<>();
    /**
     * Holds cache keys (song hashes), not display names. A key is added when onLoadFinish reports
     * an empty URL and removed when it reports a non-empty one.
     */
    private ConcurrentSkipListSet<String> failedDisplayNames = new ConcurrentSkipListSet<>();
    /**
     * The cache key each row view was last bound to, so a late result for another song is not drawn.
     */
    private final Map<PlayingItemView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<PlayingItemView, String>());


    public PlayingCoverLoader(Context context) {
        this.context = context;
        imageLoader = new MainTaskRunner(context);
    }

    /**
     * Forgets in-flight positions and failed keys, so a later loadCover may request them again.
     * The shared bitmap cache and viewKeys are left untouched.
     */
    public void clearState() {
        if (loadingIds != null) {
            loadingIds.clear();
        }
        if (failedDisplayNames != null) {
            failedDisplayNames.clear();
        }
    }

    /**
     * A null music returns without touching the view, and view must be non-null. The default head
     * is set first so a reused row does not keep the previous song's cover while loading. The
     * binding is recorded in viewKeys before any async work so that showBitmap can reject late
     * results.
     */
    public void loadCover(final KGMusic music, final PlayingItemView view, final int position) {
        if (music == null) {
            return;
        }
        view.setPlayingCover(R.drawable.kg_common_singer_default_head_img);
        String cacheKey = getCacheKey(music);
        viewKeys.put(view, cacheKey);
        Bitmap cacheBitmap = null;
        // Cache entries are weak references, so a key can be present with a cleared or recycled
        // bitmap. Both of those cases fall through to a fresh request.
        if (PlayingItemController.bitmapCache.containsKey(cacheKey)) {
            WeakReference<Bitmap> bitmapWeakReference = PlayingItemController.bitmapCache.get(cacheKey);
            if (bitmapWeakReference != null) {
                cacheBitmap = bitmapWeakReference.get();
            }
        }

        if (cacheBitmap == null || cacheBitmap.isRecycled()) {
            requestSingerImage(view, music, position);
        } else {
            showBitmap(cacheBitmap, view, music, position);
        }
    }

    /**
     * @tag 获取歌手头像
     */
    private void requestSingerImage(final PlayingItemView view, final KGMusic music, final int position) {
        final String cacheKey = getCacheKey(music);
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The same load can deliver a bitmap twice: once through imageLoaded and once as
                // the return value posted below. Both paths go to showBitmap, which ignores null
                // or recycled bitmaps, so a null return only leaves the default head showing.
                final Bitmap bitmap = imageLoader.loadSingerImage(true, true, music.getHash(), music.getDisplayName(), music.getDuration(), new AsyncImageLoader.ImageLoadCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayingCoverLoader", "loadSingerImage imageUrl: " + imageUrl);
                        }
                        loadingIds.remove(position);
                        // Only a non-null bitmap that came with a non-empty URL is shown from this
                        // callback.
                        if (bitmap != null && !TextUtils.isEmpty(imageUrl)) {
                            showBitmap(bitmap, view, music, position);
                        }
                    }
                }, 15000, new MainTaskRunner.Callback() {
                    @Override
                    public void onLoadFinish(String url) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayingCoverLoader", "loadSingerImage loadFinish displayName: " + music.getDisplayName());
                        }
                        loadingIds.remove(position);
                        // An empty URL marks the key as failed. From then on, shouldLoad refuses
                        // that song until a later load succeeds or clearState runs. An empty or
                        // null key is never tracked.
                        if (!TextUtils.isEmpty(cacheKey)) {
                            if (TextUtils.isEmpty(url)) {
                                failedDisplayNames.add(cacheKey);
                            } else {
                                failedDisplayNames.remove(cacheKey);
                            }
                        }
                    }

                    @Override
                    public boolean shouldLoad() {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayingCoverLoader", "loadSingerImage loading displayName: " + music.getDisplayName());
                        }
                        if (!TextUtils.isEmpty(cacheKey)) {
                            if (failedDisplayNames.contains(cacheKey)) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("PlayingCoverLoader", "loadSingerImage cancel displayName: " + music.getDisplayName());
                                }
                                return false;
                            }
                        }
                        if (loadingIds.contains(position)) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("PlayingCoverLoader", "loadSingerImage duplicate displayName: " + music.getDisplayName());
                            }
                            return false;
                        }
                        loadingIds.add(position);
                        return true;
                    }

                    @Override
                    public void onCancel() {

                    }

                });

                // Posted so that the view update runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(bitmap, view, music, position);
                    }
                });
            }
        });
    }

    /**
     * A null or recycled bitmap is only logged. Otherwise the position is released and the bitmap
     * is cached under the song's key. It is drawn only when viewKeys still maps the view to that
     * key. For example, if a row is rebound from song A to song B while A loads, A's bitmap is
     * cached under A but not drawn.
     */
    private void showBitmap(Bitmap bitmapImg, PlayingItemView view, KGMusic music, int position) {
        if (DebugLog.isDebug) {
            DebugLog.log("PlayingCoverLoader", "setBitmapToView displayName: " + music.getDisplayName());
        }
        if (bitmapImg != null && !bitmapImg.isRecycled()) {
            loadingIds.remove(position);
            if (TextUtils.equals(viewKeys.get(view), getCacheKey(music))) {
                view.setPlayingCover(bitmapImg);
            }
            //添加到缓存
            PlayingItemController.bitmapCache.put(getCacheKey(music), new WeakReference<>(bitmapImg));

        } else {
            if (DebugLog.isDebug) {
                DebugLog.log("PlayingCoverLoader", "setBitmapToViewException displayName: " + music.getDisplayName());
            }
        }
    }

    /**
     * The song hash is the key for both the bitmap cache and the failed-key set.
     */
    private String getCacheKey(KGMusic music) {
        return music.getHash();
    }
}
