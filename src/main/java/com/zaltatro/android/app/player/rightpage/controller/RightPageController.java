package com.zaltatro.android.app.player.rightpage.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.rec.RecommendDomain;
import com.zaltatro.android.app.player.rightpage.RightPageContract;
import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;
import com.zaltatro.android.app.player.rightpage.entity.RelatedKtvEntity;
import com.zaltatro.android.app.player.rightpage.entity.RelatedListenerEntity;
import com.zaltatro.android.app.player.rightpage.related.RelatedKtvRepository;
import com.zaltatro.android.app.player.rightpage.related.RelatedListenerRepository;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads the cards of the player's right page for the playing song. Each card has a state
 * ({@link #STATE_IDLE}, {@link #STATE_LOADING}, {@link #STATE_EMPTY} when its load failed or found
 * nothing, {@link #STATE_LOADED}); the page shows only the loaded cards. The song info card comes
 * from the playing song itself; the related K-song works and the listeners of the song from their
 * repositories. The cards that no source feeds here stay empty and are left out.
 */
public class RightPageController {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_LOADED = 3;

    public volatile int similarRadioState;
    public volatile int anchorRadioState;
    public volatile int listenerState;
    public volatile int storyState;
    public volatile int mvState;
    public volatile int kSongState;
    public volatile int versionState;
    public volatile int shortVideoState;
    public volatile int hotAlbumState;

    private final Context context;
    private final RightPageContract.RightPageView view;
    private volatile long lastRefreshTime;
    /** The song whose cards were loaded (or are loading). */
    private String loadedHash;
    private rx.Subscription ktvSubscription;
    private rx.Subscription listenerSubscription;

    public RightPageController(Context context, RightPageContract.RightPageView view) {
        this.context = context;
        this.view = view;
    }

    /** When the cards' data was last reset (ms); the page holds back rebuilds right after. */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /** Every card back to idle; loads still running are dropped. */
    public void resetState() {
        cancelLoads();
        similarRadioState = anchorRadioState = listenerState = storyState = mvState = STATE_IDLE;
        kSongState = versionState = shortVideoState = hotAlbumState = STATE_IDLE;
        loadedHash = null;
    }

    /**
     * The song changed or the page asks for fresh data: the next {@link #loadCards()} loads anew.
     * With needFetchHotZone the page waits for its hot zone first, so nothing loads yet.
     */
    public void refreshCardsData(boolean needFetchHotZone) {
        lastRefreshTime = System.currentTimeMillis();
        loadedHash = null;
        if (!needFetchHotZone) {
            bindSongInfo(PlaybackServiceUtil.getCurKGMusicWrapper());
        }
    }

    /** Loads the cards of the playing song, unless they are loaded already (then only shows them). */
    public void loadCards() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) {
            view.showEmpty();
            return;
        }
        String hash = wrapper.getHash();
        if (hash != null && hash.equals(loadedHash)) {
            view.refreshCards(false);
            return;
        }
        resetState();
        loadedHash = hash;
        // no source feeds these cards on this page
        similarRadioState = anchorRadioState = storyState = mvState = STATE_EMPTY;
        versionState = shortVideoState = hotAlbumState = STATE_EMPTY;
        bindSongInfo(wrapper);
        view.showLoading();
        loadKtv(wrapper);
        loadListeners(wrapper);
    }

    private void bindSongInfo(KGMusicWrapper wrapper) {
        PlayerRightPageCardAdapter adapter = view.getCardsAdapter();
        if (wrapper == null || adapter == null) {
            return;
        }
        RecommendDomain.RecommendAlbumInfo albumInfo = new RecommendDomain.RecommendAlbumInfo();
        albumInfo.albumId = (int) wrapper.getAlbumId();
        albumInfo.albumName = wrapper.getAlbumName();
        albumInfo.title = wrapper.getAlbumName();
        albumInfo.singerName = wrapper.getSingerName();
        albumInfo.singerId = (int) wrapper.getSingerId();
        adapter.setSongInfo(new RecommendDomain.ItemInfo(), albumInfo, new RecommendDomain.RecommendArtist());
    }

    private void loadKtv(final KGMusicWrapper wrapper) {
        kSongState = STATE_LOADING;
        final String hash = wrapper.getHash();
        ktvSubscription = rx.Observable.just(wrapper)
                .map(new rx.functions.Func1<KGMusicWrapper, RelatedKtvEntity>() {
                    @Override
                    public RelatedKtvEntity call(KGMusicWrapper song) {
                        return new RelatedKtvRepository().loadRelatedKtv((int) song.getSongId(), song.getHash());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelatedKtvEntity>() {
                    @Override
                    public void call(RelatedKtvEntity entity) {
                        if (!TextUtils.equals(hash, loadedHash)) {
                            return;
                        }
                        PlayerRightPageCardAdapter adapter = view.getCardsAdapter();
                        if (entity != null && entity.data != null && entity.data.recommendOpusList != null
                                && !entity.data.recommendOpusList.isEmpty() && adapter != null) {
                            kSongState = STATE_LOADED;
                            adapter.setKSongs(entity.data.recommendOpusList, entity.data.totalCount);
                        } else {
                            kSongState = STATE_EMPTY;
                        }
                        onCardLoaded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        kSongState = STATE_EMPTY;
                        onCardLoaded();
                    }
                });
    }

    private void loadListeners(KGMusicWrapper wrapper) {
        listenerState = STATE_LOADING;
        final String hash = wrapper.getHash();
        listenerSubscription = new RelatedListenerRepository().loadRelatedListeners(wrapper.getMixId(), hash)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelatedListenerEntity>() {
                    @Override
                    public void call(RelatedListenerEntity entity) {
                        if (!TextUtils.equals(hash, loadedHash)) {
                            return;
                        }
                        PlayerRightPageCardAdapter adapter = view.getCardsAdapter();
                        if (entity != null && entity.data != null && entity.data.userList != null
                                && !entity.data.userList.isEmpty() && adapter != null) {
                            listenerState = STATE_LOADED;
                            adapter.setListeners(entity.data.userList, entity.data.userList.size());
                        } else {
                            listenerState = STATE_EMPTY;
                        }
                        onCardLoaded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listenerState = STATE_EMPTY;
                        onCardLoaded();
                    }
                });
    }

    /** A card's load ended: once none is loading, the page shows what loaded (the song info at least). */
    private void onCardLoaded() {
        if (kSongState == STATE_LOADING || listenerState == STATE_LOADING) {
            return;
        }
        view.refreshCards(true);
    }

    private void cancelLoads() {
        if (ktvSubscription != null && !ktvSubscription.isUnsubscribed()) {
            ktvSubscription.unsubscribe();
        }
        if (listenerSubscription != null && !listenerSubscription.isUnsubscribed()) {
            listenerSubscription.unsubscribe();
        }
        ktvSubscription = null;
        listenerSubscription = null;
    }
}
