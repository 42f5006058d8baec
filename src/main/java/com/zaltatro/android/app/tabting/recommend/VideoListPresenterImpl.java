package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.tingtab.KanVideoEntity;
import com.zaltatro.fanxing.tingtab.KanVideoProtocol;
import com.zaltatro.fanxing.tingtab.RoomSongListFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the listen tab's live and video list page by page through KanVideoProtocol, and the songs
 * that the listed live rooms sing through RoomSongListFetcher, for a VideoListView.
 */
public class VideoListPresenterImpl implements VideoListContract.VideoListPresenter {

    private VideoListContract.VideoListView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean dataLoaded;
    private boolean loading;
    /** The video page last loaded, and whether the server has another one. */
    private int videoPage;
    private boolean hasMoreVideo;
    private final Map<Integer, ISong> songs = Collections.synchronizedMap(new HashMap<Integer, ISong>());
    private final Set<Integer> songRequests = Collections.synchronizedSet(new HashSet<Integer>());
    private final List<Long> subscribedUserIds = new ArrayList<>();

    @Override
    public void attachView(VideoListContract.VideoListView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Page 1 (a refresh) starts both lists again and falls back on the cached list when the
     * network fails; a later page asks for the next live page and, while there is one, the next
     * video page. One load runs at a time.
     */
    @Override
    public void requestData(final int dataType, final int page, int offset) {
        if (loading) {
            return;
        }
        loading = true;
        final boolean refresh = page <= 1;
        final int livePage = refresh ? 1 : page;
        final int nextVideoPage = refresh ? 1 : (hasMoreVideo ? videoPage + 1 : videoPage);
        Subscription subscription = Observable.just(livePage)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, KanVideoProtocol.KanVideoResult>() {
                    @Override
                    public KanVideoProtocol.KanVideoResult call(Integer livePage) {
                        return new KanVideoProtocol().fetchKanVideos(GlobalUser.getKugouUserId(), livePage,
                                nextVideoPage, refresh);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KanVideoProtocol.KanVideoResult>() {
                    @Override
                    public void call(KanVideoProtocol.KanVideoResult result) {
                        loading = false;
                        onResult(result, livePage, nextVideoPage, dataType);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        if (view != null) {
                            view.onVideosLoadFailed(String.valueOf(throwable), 100000, null, dataType);
                            view.onRefreshFinished();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void onResult(KanVideoProtocol.KanVideoResult result, int livePage, int videoPage, int dataType) {
        if (view == null) {
            return;
        }
        if (result == null || result.getVideos() == null) {
            view.onVideosLoadFailed(result == null ? null : result.getErrorTag(),
                    result == null ? 100000 : result.getErrorCode(), result == null ? null : result.getErrorMsg(), dataType);
            view.onRefreshFinished();
            return;
        }
        dataLoaded = true;
        this.videoPage = videoPage;
        this.hasMoreVideo = result.getHasNextVideoPage();
        List<KanVideoEntity> videos = result.getVideos();
        if (livePage == 1 && videos.isEmpty()) {
            view.onEmptyData();
        }
        view.onVideosLoaded(livePage, result.getHasNextLivePage(), videoPage, hasMoreVideo, videos, dataType);
        view.onRefreshFinished();
    }

    @Override
    public ISong getSong(int roomId) {
        return songs.get(roomId);
    }

    /** Asks once per room; the answer is kept and the view shows it through notifyDataChanged. */
    @Override
    public void requestSong(final int roomId) {
        if (songs.containsKey(roomId) || !songRequests.add(roomId)) {
            return;
        }
        Subscription subscription = Observable.just(roomId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, List<ISong>>() {
                    @Override
                    public List<ISong> call(Integer id) {
                        List<Integer> ids = new ArrayList<>();
                        ids.add(id);
                        return new RoomSongListFetcher().fetchSongs(ids, DisplayUtil.getChannelId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ISong>>() {
                    @Override
                    public void call(List<ISong> result) {
                        songRequests.remove(roomId);
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        for (ISong song : result) {
                            if (song != null) {
                                songs.put(song.getRoomId(), song);
                            }
                        }
                        if (view != null) {
                            view.notifyDataChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        songRequests.remove(roomId);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void updateSubscriptions(List<Long> userIds) {
        synchronized (subscribedUserIds) {
            subscribedUserIds.clear();
            if (userIds != null) {
                subscribedUserIds.addAll(userIds);
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /** Stops the loads under way; the view hears of nothing more. */
    @Override
    public void release() {
        subscriptions.clear();
        loading = false;
        view = null;
    }
}
