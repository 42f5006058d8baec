/*
 * Loads all songs of a playlist on an IO thread with RxJava and delivers them to a LoadCallback on
 * the main thread. The work reads the stored song list (force mode only), then requests pages
 * until the reported total is reached or a page comes back empty. It then converts each KGSong,
 * via CloudMusicItem, into a KGMusicForUI carrying source, statistics and playlist fields. load
 * keeps the callback and subscription in fields, so one instance tracks one load at a time.
 * enableForceLoad has effect only when called before load.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.text.TextUtils;

import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.classfication.fetch.SpecialSongFetcher;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialSongLoader {

    private DelegateFragment fragment;
    private LoadCallback listener;
    /**
     * When set, load skips the network check and tries the stored song list before requesting.
     */
    private boolean forceLoad;
    /**
     * Holds only the latest load; cancel unsubscribes it so its callback is not delivered.
     */
    private Subscription subscription;

    public SpecialSongLoader(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public SpecialSongLoader enableForceLoad() {
        this.forceLoad = true;
        return this;
    }

    public void cancel() {
        // Does nothing before the first load.
        if (subscription != null) subscription.unsubscribe();
    }

    public void load(LoadCallback listener, final SpecialPlaylistInfo info) {
        this.listener = listener;
        // The callback is stored before the early returns. With no network (outside force mode) or
        // a null info, nothing is called back.
        if (!forceLoad) {
            if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                return;
            }
        }
        if (info == null)
            return;

        // just(null) only triggers the chain. subscribeOn runs the mapping on an IO thread, and
        // observeOn hands the result to the main thread.
        subscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return fetchSongs(o);
            }

            public AlbumSongsResult fetchSongs(Object o) {

                SpecialSongFetcher fetcher = new SpecialSongFetcher(info.getGlobalCollectionId());
                fetcher.setCacheEnabled(true);
                fetcher.setMode(0);

                AlbumSongsResult result = null;
                final String sourcePath = fragment.getSourcePath();

                //强制请求网络时，先加载预存缓存
                if (forceLoad) {
                    // The stored result is used only if it parsed, succeeded and has songs;
                    // otherwise the network path below runs.
                    String cachedJson = PlaylistCache.getCachedPlaylistMusic(info.getGlobalCollectionId());
                    if (!TextUtils.isEmpty(cachedJson)) {
                        result = fetcher.loadCachedBill(cachedJson, sourcePath, "1");
                    }
                }

                if (result == null || !result.isSuccess() || CollectionUtils.isEmpty(result.getSongs())) {
                    try {
                        // The info's mode tracks the page being requested: 1 here, then 2, 3 and
                        // so on in the loop.
                        info.setMode(1);
                        info.setListId(-1);
                        //先请求第一页
                        result = fetcher.requestBills(0, (int) info.getSpecialId(), -1, 1, sourcePath, "1", true, true, info);

                        if (result != null && result.getSongs() != null && result.getSongs().size() > 0) {
                            int page = 1;
                            // Accumulates pages until the song count reaches the total. For
                            // example, total 75 at 30 per page goes 30, 60, then 75 and stops. A
                            // null or empty page ends the loop even if the total is not reached.
                            while (result.getSongs().size() < result.getTotal()) {
                                SpecialSongFetcher otherSpecialFetcher = new SpecialSongFetcher(info.getGlobalCollectionId());
                                info.setMode(++page);
                                AlbumSongsResult otherPageResult = otherSpecialFetcher.requestBills(0, (int) info.getSpecialId(), -1, page, sourcePath, "1", true, false, info);
                                if (otherPageResult == null || otherPageResult.getSongs() == null || otherPageResult.getSongs().size() == 0) {
                                    break;
                                }
                                result.getSongs().addAll(otherPageResult.getSongs());
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                }

                if (result != null && result.isSuccess()) {
                    // A successful but empty result clears the stored song list for this playlist.
                    // It is returned without a music list, so onResult reports it as empty.
                    if (CollectionUtils.isEmpty(result.getSongs())) {
                        PlaylistCache.clearPlaylistMusic(info.getGlobalCollectionId());
                        return result;
                    }

                    if (CollectionUtils.isEmpty(result.getSongs())) {
                        PlaylistCache.clearPlaylistMusic(info.getGlobalCollectionId());
                        return result;
                    }

                    ArrayList<CloudMusicItem> musicItems = new ArrayList();
                    List<KGSong> songs = result.getSongs();
                    for (int i = 0; i < songs.size(); i++) {
                        CloudMusicItem item = songs.get(i).toCloudMusicItem(sourcePath);
                        item.getMusic().setMixId(songs.get(i).getMixId());
                        item.getMusic().setRemark(songs.get(i).getRemark());
                        item.getMusic().setAlbumAudioId(songs.get(i).getAlbumAudioId());
                        // The music source comes from the fragment argument "key_music_source", or
                        // the default when there are no arguments or no such key.
                        item.getMusic().setMusicSource(fragment.getArguments() != null
                                ? fragment.getArguments().getInt("key_music_source", AppConfig.DEFAULT_MUSIC_SOURCE)
                                : AppConfig.DEFAULT_MUSIC_SOURCE);
                        musicItems.add(item);
                    }

                    String fo = "1";
                    // Statistics origin is "1" by default and "6" when the fragment was opened
                    // with statis_from_search_key set.
                    if (fragment.getArguments() != null && fragment.getArguments().getBoolean("statis_from_search_key")) {
                        fo = "6";
                    }

                    List<KGMusicForUI> musicforuis = new ArrayList();
                    for (int i = 0; i < musicItems.size(); i++) {
                        KGMusicForUI m = new KGMusicForUI(musicItems.get(i).getMusic());
                        m.setMixId(musicItems.get(i).getMusic().getMixId());
                        m.setCloudName(musicItems.get(i).getCloudName());
                        m.setCloudPath(musicItems.get(i).getCloudPath());
                        m.setFo(fo);
                        m.setAlbumAudioId(musicItems.get(i).getMusic().getAlbumAudioId());
                        m.foType = 1013;
                        if (!TextUtils.isEmpty(info.getDescription())) {
                            m.setDescription(info.getDescription());
                        }
                        // The playlist id and name from info fill only missing values; values
                        // already on the item are kept.
                        if (m.getSpecialId() <= 0) {
                            m.setSpecialId((int) info.getSpecialId());
                        }
                        if (TextUtils.isEmpty(m.getSpecialName())) {
                            m.setSpecialName(info.getTitle());
                        }
                        musicforuis.add(m);
                    }
                    // The callbacks read this converted list, not getSongs.
                    result.setMusicList(musicforuis);
                }

                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((AlbumSongsResult) o);
            }

            public void onResult(AlbumSongsResult specialSongsResult) {

                // Exactly one callback method runs: onError("") for null, onError with the server
                // message when unsuccessful, onEmpty for an empty list, otherwise onSuccess.
                if (specialSongsResult == null) {
                    if (listener != null) listener.onError("");
                    return;
                }

                if (!specialSongsResult.isSuccess()) {
                    if (listener != null) listener.onError(specialSongsResult.getErrorMessage());
                    return;
                }

                if (CollectionUtils.isEmpty(specialSongsResult.getMusicList())) {
                    if (listener != null) listener.onEmpty();
                    return;
                }

                if (listener != null) listener.onSuccess(specialSongsResult.getMusicList());
            }

        }, new Action1() {
            @Override
            public void call(Object o) {
                onFailure((Throwable) o);
            }

            // Exceptions escaping the chain, such as from conversion, are logged and passed to
            // onError with their message, which may be null.
            public void onFailure(Throwable throwable) {
                DebugLog.printException(throwable);
                if (listener != null) listener.onError(throwable.getMessage());
            }
        });

    }

    /**
     * For each load that reaches the subscriber, one of these is called on the main thread. None
     * is called after an early return or cancel.
     */
    public interface LoadCallback {
        void onSuccess(List<KGMusicForUI> musics);

        void onError(String error);

        void onEmpty();
    }

}
