/*
 * Keeps short-video counts per audio id in a small in-memory LRU cache and fetches missing counts
 * for the playing song. loadVideoCount answers from the cache when it can. Otherwise it looks up
 * the song's database row and, only if that row has an accompaniment hash, requests the count on
 * the IO scheduler and handles the reply on the main thread. A successful reply is cached and
 * passed to the callback; every other outcome leaves the callback uncalled.
 */
package com.zaltatro.android.app.player.domain.accompaniment;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ChangSVCountEntity;
import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.ShortVideoCountProtocol;
import com.zaltatro.android.app.player.entity.VideoCountInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.android.common.helper.LyricsParser;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoCountCache {
    /**
     * Holds at most 10 entries and evicts the least recently used one. All callers share it
     * through the static methods.
     */
    private static LruCache<Long, VideoCountInfo> cache =
            new LruCache<>(10);

    public static void put(Long audioId, VideoCountInfo entity) {
        cache.put(audioId, entity);
    }

    public static VideoCountInfo get(Long audioId) {
        return cache.get(audioId);
    }

    /**
     * Uses get, so a check also counts as an access and moves the entry to most recently used.
     */
    public static boolean contains(Long cacheId) {
        VideoCountInfo entity =
                cache.get(cacheId);
        if (entity != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs loadVideoCount on the background executor, which keeps the database lookup off the
     * caller's thread.
     */
    public static void refreshAsync(final VideoCountCache.VideoCountCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoCountCache.loadVideoCount(callback);
            }
        });
    }

    public static void loadVideoCount(final VideoCountCache.VideoCountCallback callback) {
        // The hash and audio id are read once and captured, so the callback reports the song that
        // was current when the load began.
        final String hash = PlaybackServiceUtil.getHashvalue();
        final long audioId = PlaybackServiceUtil.getCurrentAudioId();
        final VideoCountInfo countEntity = get(audioId);
        if (contains(audioId) && countEntity != null) {
            // A cache hit is still delivered through LyricsParser.postDelayed with zero delay
            // rather than by calling the callback directly.
            LyricsParser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onCount(audioId, countEntity.count);
                }
            }, 0);
        } else {
            KGMusic music = KGMusicDao.getMusic(audioId, hash);
            // Without a row or an accompaniment hash, no request is made and the callback is never
            // called.
            if (music != null && !TextUtils.isEmpty(music.getAccompanyHash())) {
                ShortVideoCountProtocol.requestVideoCount(String.valueOf(music.getSongId()), music.getAccompanyHash()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object object) {
                                handleResponse((ChangSVCountEntity) object);
                            }

                            public void handleResponse(ChangSVCountEntity response) {
                                if (null == response) {
                                    return;
                                }

                                // Only code 0 with data is cached and reported. A null reply or
                                // any other code is dropped silently.
                                if (response.getCode() == 0 && response.getData() != null) {
                                    VideoCountCache.put(audioId,
                                            new VideoCountInfo(audioId,
                                                    response.getData().getVideoCount()));
                                    callback.onCount(audioId, response.getData().getVideoCount());
                                }
                            }
                        },
                        new Action1() {
                            @Override
                            public void call(Object object) {
                                handleError((Throwable) object);
                            }

                            // Errors are ignored, so a failed request leaves the cache and
                            // callback untouched, and the next load tries again.
                            public void handleError(Throwable throwable) {
                            }
                        }
                );
            }
        }
    }

    /**
     * audioId is the id captured when the load began, which lets the receiver check the count
     * against the song now playing.
     */
    public interface VideoCountCallback {
        void onCount(long audioId, int count);
    }


}
