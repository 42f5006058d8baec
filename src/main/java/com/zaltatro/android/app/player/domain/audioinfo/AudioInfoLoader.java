/*
 * Loads album details for the currently playing track on a background thread and hands the result
 * to one listener on the main thread. Each refresh cancels the previous load, then reuses the last
 * delivered AlbumInfo if PlayerStateUtils.isPlayingItem says it matches the current album id, or
 * builds a new one otherwise. It then reads the follow state and, only for a new object, fetches
 * the album detail. The delivered value, which may be null, becomes lastInfo and is the starting
 * point of the next refresh.
 */
package com.zaltatro.android.app.player.domain.audioinfo;

import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.func.lbook.PlayerStateUtils;
import com.zaltatro.android.app.player.longaudio.entity.AlbumInfo;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.protocol.ProgramDetailSaver;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioInfoLoader {
    private Subscription subscription;
    private InfoListener listener;
    private AlbumInfo lastInfo;
    /**
     * Volatile, so the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile AudioInfoLoader instance;

    public static AudioInfoLoader getInstance() {
        if (instance == null) {
            // The lock is taken on AdManager.class rather than on this class.
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AudioInfoLoader();
                }
            }
        }
        return instance;
    }

    private AudioInfoLoader() {
    }

    /**
     * The track's album id, used to match lastInfo and for the follow and detail lookups.
     */
    private int getWrapperId(KGMusicWrapper player) {
        // Narrows the long album id to int, and the second map step treats an id of zero or less
        // as no album.
        return (int) player.getAlbumId();
    }

    public void refresh() {
        // Cancels any load still running, so an older result cannot reach the listener or
        // overwrite lastInfo after a newer refresh has started.
        SubscriptionUtils.unsubscribe(subscription);

        // just() captures the value lastInfo holds at this moment, and the maps below run later on
        // a computation thread.
        subscription = Observable.just(lastInfo).map(new Func1<AlbumInfo, AlbumInfo>() {
            @Override
            public AlbumInfo call(AlbumInfo albumInfo) {
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentMusicWrapper();
                if (wrapper == null) {
                    // With no current track, null flows through, the listener receives null, and
                    // lastInfo is reset to null.
                    return null;
                }
                int id = getWrapperId(wrapper);
                String name = wrapper.getAlbumName();
                if (PlayerStateUtils.isPlayingItem(albumInfo, id)) {
                    // A reused object is marked loaded so the next step skips the detail fetch,
                    // and it is the same instance delivered earlier, now mutated.
                    albumInfo.isLoaded = true;
                } else {
                    albumInfo = new AlbumInfo();
                }
                albumInfo.albumName = name;
                // position holds the album id, not a list index.
                albumInfo.position = id;
                return albumInfo;
            }
        }).map(new Func1<AlbumInfo, AlbumInfo>() {
            @Override
            public AlbumInfo call(AlbumInfo info) {
                if (info == null || info.position <= 0) {
                    return null;
                }

                // The follow state is read again on every refresh, even when the object is reused.
                info.isSelected = ProgramFollowDb.isFollowing(UserPrefs.getValidUserId(), info.position);
                if (!info.isLoaded) {
                    info.album = new ProgramDetailSaver().getAlbum(info.position);
                }
                return info;
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumInfo>() {
                    @Override
                    public void call(AlbumInfo albumInfo) {
                        if (listener != null) {
                            listener.onInfoLoaded(albumInfo);
                        }
                        // Set after the listener call, so the listener still sees the previous
                        // lastInfo if it reads it.
                        lastInfo = albumInfo;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            // On error the listener receives null, but lastInfo keeps its previous
                            // value.
                            listener.onInfoLoaded(null);
                        }
                        throwable.printStackTrace();
                        DebugLog.logException(throwable);
                    }
                });
    }

    /**
     * Only one listener is held, and a new call replaces it. Passing null stops delivery, but
     * loading continues.
     */
    public void setListener(InfoListener listener) {
        this.listener = listener;
    }

    public interface InfoListener {
        void onInfoLoaded(AlbumInfo info);
    }
}
