/*
 * Drives a FanxingLiveEntry loader for a page, starting, pausing, resuming or stopping its query
 * from page state and the list's item count. The flags visible and active follow the lifecycle
 * calls, while hasMore stays true until the first count load ends. Counts are read from the view
 * on an io thread and acted on on the main thread; static MvManager flags decide whether a query
 * may start, and a player event from EventBus can stop the loader. All subscriptions go into one
 * SubscriptionManager2 that onDestroy clears.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.content.Context;

import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.mv.download.MvManager;
import com.zaltatro.android.mymusic.FeedContract;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicListAdapter;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.mymusic.localmusic.fanxing.view.FanxingEntryView;
import com.zaltatro.android.mymusic.playing.PlayingItemUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalMusicBillPresenter implements FanxingEntryView {
    private DelegateFragment fragment;
    private FanxingLiveEntry loader;
    private SubscriptionManager2 playbackHelper;
    private Subscription loadSubscription;
    private Subscription countSubscription;

    /**
     * Turns false once a count load ends, in success or error; until then onResume does not
     * reload.
     */
    private boolean hasMore = true;
    private FeedContract view;
    private boolean visible = true;
    private boolean active = true;
    private PlaySource song;
    /**
     * Fixed in the constructor from the play source; when false, updateFeeState neither starts nor
     * stops the loader.
     */
    private boolean feeEnabled;

    public LocalMusicBillPresenter(DelegateFragment fragment, String pagePath, PlaySource song_) {
        this.fragment = fragment;
        this.pagePath = pagePath;
        this.song = song_;
        // song must be non-null here, since getPlayFrom is called on it.
        feeEnabled = PlayingItemUtil.isPageEnabled(song.getPlayFrom());
        ClassLoader cl = getContext().getClassLoader();
        // Registration delivers PlayerEvent posts to onEventBackgroundThread; onDestroy must
        // unregister.
        EventBus.getDefault().register(this);
    }

    public void setView(FeedContract view) {
        this.view = view;
        if (song != null) {
            this.view.setFxPlayingFrom(song.getPlayFrom());
        }
    }

    public void createLoader() {
        // Each call makes a new loader with this presenter as its view; methods that use the
        // loader without a check need it to exist.
        loader = new FanxingLiveEntry(this, song.getPlayFrom());
    }

    public void onResume() {
        visible = true;
        // Reloads only when the page is active and the first count load has ended.
        if (active && !hasMore) {
            loadLocalSongs();
        }
    }

    public void onPause() {
        visible = false;
        if (active && loader != null) {
            loader.pause();
        }
    }

    public void onStop() {
        // Only the first call while active pauses the loader; later calls do nothing until
        // onStart.
        if (active) {
            this.active = false;
            if (loader != null) {
                loader.pause();
            }
        }
    }

    public void clearMvFlag() {
        MvManager.queryStarted = false;
    }

    public void onStart() {
        active = true;
        loadLocalSongs();
    }

    public void onDestroy() {
        if (loader != null) {
            // The loader is stopped before it is released.
            loader.stop();
            loader.release();
        }
        if (playbackHelper != null) {
            playbackHelper.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    private SubscriptionManager2 getPlaybackHelper() {
        if (playbackHelper == null) {
            playbackHelper = SubscriptionManager2.create();
        }

        return playbackHelper;
    }

    public void resetSelection() {
        // Clears the tracked hash and the loader's local music, stops the loader without
        // refreshing, then counts again; the loader must already exist.
        FanxingLiveEntry.setTrackHash("");
        loader.setLocalMusic((LocalMusic) null);
        loader.stopAndRefresh(false);
        loadCount();
    }

    public void loadCount() {

        // The previous count load is cancelled first; the new count is read on an io thread and
        // handled on the main thread.
        unsubscribeQuietly(countSubscription);
        countSubscription = Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        final int count = view.getCount();
                        subscriber.onNext(count);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (visible && active) {
                            loader.setAutoRefresh(true);
                            // The loader starts only if an MV query has started and found an MV:
                            // with both flags true and a count of 3, updateFeeState starts the
                            // query; with either flag false it stops the loader.
                            final boolean shown = MvManager.queryStarted && MvManager.hasMv;
                            updateFeeState(shown, integer);
                        }
                        hasMore = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hasMore = false;
                    }
                });

        getPlaybackHelper().add(countSubscription);
    }

    /**
     * 恢复繁星直播入口的查询
     */
    private void loadLocalSongs() {
        final String playFrom = song.getPlayFrom();
        final boolean shouldRefresh = PlayingItemUtil.isSupportedPage(playFrom);
        // The first call marks the MV query started and starts MvManager's query only on pages
        // that are not supported; later calls leave the query already started alone.
        if (!MvManager.queryStarted) {
            MvManager.queryStarted = true;
            if (!shouldRefresh) {
                MvManager.getInstance().startQuery();
            }
        } else {
            MvManager.queryStarted = true;

        }

        unsubscribeQuietly(loadSubscription);
        // A single item moved to an io thread serves as the trigger for the work below.
        loadSubscription = Observable.just(Observable.empty())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Observable<Object>>() {
                    @Override
                    public void call(Observable<Object> objectObservable) {
                        if (loader == null) {
                            return;
                        }
                        // A missing view gives -1, so the query resumes only with a view whose
                        // count is 0 or more.
                        final int count = (view == null) ? -1 : view.getCount();
                        if (count > -1) {
                            loader.setAutoRefresh(true);
                            loader.resumeQuery(song);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        getPlaybackHelper().add(loadSubscription);
    }

    /**
     * EventBus calls this on a background thread; an event of type 275 stops the loader through
     * updateFeeState.
     */
    public void onEventBackgroundThread(PlayerEvent event) {

        if (event.type == 275) {
            updateFeeState(false, -1);

        }
    }

    private void updateFeeState(boolean enabled, int count) {
        if (!feeEnabled) {
            return;
        }
        if (loader != null) {
            // Starts the query only when enabled and count is at least 0; for example (true, -1)
            // stops the loader.
            if (enabled && count > -1) {
                loader.startQuery(song);
            } else {
                loader.stop();
            }
        }
    }

    @Override
    public Context getContext() {
        return fragment.getContext();
    }

    @Override
    public ArrayList<LocalMusicListAdapter> getItems() {
        // Asks the view to redraw and returns null to the caller.
        if (view != null) {
            view.notifyDataChanged();
        }
        return null;
    }

    /**
     * Skips null subscriptions and ones already unsubscribed.
     */
    private void unsubscribeQuietly(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private String pagePath;

    @Override
    public String getPagePath() {
        return pagePath;
    }
}
