/*
 * Ties a list page to a LocalMusicBillPresenter and keeps the list in step with cloud music
 * changes. The constructor creates the presenter and registers a broadcast receiver, so onDestroy
 * must run to unregister it and tear the presenter down. attachView hands one view to both
 * controller and presenter, and the lifecycle methods forward to presenter calls. refreshSong
 * reads the current song on an io thread, then redraws the list, resets the presenter's selection
 * and redraws the bound adapter on the main thread.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.FeedContract;
import com.zaltatro.common.base.PageResetListener;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用来同步本地歌曲和云音乐的状态，及负责加载数据的控制器
 *
 */
public class CloudMusicSyncController implements PageResetListener {

    private LocalMusicBillPresenter presenter;
    private BroadcastReceiver cloudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A cloud success triggers a redraw only when the playlist name extra is 我喜欢; a delete
            // success always does. The view check covers broadcasts that arrive before a view is
            // bound.
            if ("android.intent.action.cloudmusic.success".equals(action)) {
                if ("我喜欢".equals(intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname"))) {
                    if (listView != null) {
                        listView.notifyDataChanged();
                    }
                }

            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                if (listView != null) {
                    listView.notifyDataChanged();
                }
            }

        }
    };
    private FeedContract listView;
    /**
     * Pending refreshSong work; cancelled by the next refresh and by onDestroy.
     */
    private Subscription loadSubscription;

    public CloudMusicSyncController(DelegateFragment fragment, String pagePath, PlaySource song) {
        presenter = new LocalMusicBillPresenter(fragment, pagePath, song);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        BroadcastHelper.registerReceiver(cloudReceiver, filter);
    }

    public void load() {
        // The presenter reads the count from the view given to attachView, so that call should
        // come first.
        presenter.loadCount();
    }

    public void attachView(FeedContract view) {
        // Binding first runs onBind before the presenter uses the view; view must not be null,
        // since onBind is called on it.
        bindView(view);
        presenter.setView(view);
    }

    public void bindView(FeedContract view) {
        this.listView = view;
        listView.onBind();
    }

    public void onResume() {
        presenter.createLoader();
    }

    public void onPause() {
        presenter.onResume();
    }

    public void onStop() {
        presenter.onPause();
    }

    @Override
    public void onPageReset() {
        presenter.clearMvFlag();
    }

    public void onStart() {
        presenter.onStop();
    }

    public void onResume2() {
        presenter.onStart();
    }

    /** The page came to the front. */
    public void onFragmentResume() {
        presenter.onResume();
    }

    /** The page left the front. */
    public void onFragmentPause() {
        presenter.onPause();
    }

    /** The page's activity exists: the loader is made. */
    public void onActivityCreated() {
        presenter.createLoader();
    }

    public void onDestroy() {
        presenter.onDestroy();
        // Unregistering here pairs with the registration in the constructor.
        BroadcastHelper.unregisterReceiver(cloudReceiver);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }


    /**
     * 刷新当前歌曲，耗时操作放在子线程
     */
    public void refreshSong() {
        // Cancelling the previous refresh keeps a slower earlier lookup from redrawing after a
        // newer one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, KGSong>() {
                    @Override
                    public KGSong call(Object o) {
                        // Runs on an io thread because of subscribeOn; the result is delivered on
                        // the main thread.
                        KGSong song = PlaybackServiceUtil.getCurKGSong();
                        return song;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGSong>() {
                    @Override
                    public void call(KGSong kgSong) {
                        if (kgSong != null && listView != null) {
                            listView.setCurrentHashValue(kgSong.getHash());
                            listView.setPlayingId(kgSong.getSongId());
                            listView.notifyDataChanged();
                        }
                        // Runs even when no song is playing; it uses the presenter's loader, so
                        // createLoader (via onResume or onActivityCreated) must have run before a
                        // refresh completes.
                        presenter.resetSelection();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /** A song list (the search's) that shows the playing song too: it is redrawn when the song is refreshed. */
    private android.widget.BaseAdapter adapter;

    public void bindAdapter(android.widget.BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /** The page starts over: the flags of its last load are cleared (as onPageReset). */
    public void restart() {
        onPageReset();
    }
}
