/*
 * Shows the user's purchased or asset songs in a paged song list, with separate loading, failure,
 * empty and list states swapped by visibility. onViewCreated binds the views and creates a
 * KubiDataDelegate whose callbacks drive everything: cached data is shown first, then a network
 * load starts, and each page returned is converted, merged and de-duplicated by music id before it
 * reaches the list. Scrolling to the end asks the delegate for the next page while it reports
 * more, and the footer stays visible until the list holds the reported total. Broadcasts for
 * purchases and song changes trigger refreshes or list updates, and the receiver is registered in
 * onViewCreated and unregistered in onDestroy.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.uikit.statusview.UIKitSongListFooterView;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.musicfees.ui.dialog.KubiDataDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class MyAssetSongFragment extends DelegateFragment {

    protected LinearLayout contentLayout;
    protected KGLoadFailureCommonViewBase loadFailureView;
    protected View extraView;
    protected UIKitSongListView songListView;
    protected LinearLayout emptyLayout;
    protected TextView hintText;

    private LoadInfo loadingHelper;
    private ImageView emptyIcon;
    private View footerView;

    private KubiDataDelegate musicFeesLoader;
    private ArrayList<Subscription> subscriptions;

    /**
     * When true, the next metachanged broadcast releases the list's resources instead of calling
     * setEditable; the receiver resets it to false after every metachanged broadcast.
     */
    protected boolean forceRefresh = false;

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        public void handleRetryClick(View v) {
            // Only the load failure view (id d5n, bound in onViewCreated) triggers a retry.
            if (v.getId() == R.id.d5n) {
                // 只有在可连网情况下再去连网重试
                if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }

                // The connectivity check above and this online check must both pass; failing
                // either stops the retry with its own tip, and neither path changes the visible
                // state.
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(getContext());
                    return;
                }

                loadData(false);
            }
        }

        @Override
        public void onClick(View v) {
            // Click tracking is wrapped so an exception from it can never prevent the retry below.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleRetryClick(v);
        }
    };
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Cloud sync and cloud delete both just release the list's resources; neither reloads
            // data.
            if ("android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                // 云音乐同步或删除成功
                if (songListView != null) {
                    songListView.releaseResources();
                }
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (songListView != null) {
                    if (forceRefresh) {
                        songListView.releaseResources();
                    } else {
                        songListView.setEditable();
                    }
                }

                // The subclass hook runs on every metachanged broadcast, even when the list view
                // is null.
                onLoadFinished();
                forceRefresh = false;
            } else if ("action_music_fees_buy_success".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                // A purchase triggers a refresh load (isRefresh true), but only when the device is
                // connected and online; otherwise it is ignored without a tip.
                refreshWhenOnline();
            }
        }
    };

    private void reloadLoader() {
        // Runs on the UI thread because it replaces the LoadInfo the show methods pass to
        // LoadingViewHelper; the previous one is cancelled first so only one is ever active.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingHelper != null) {
                    loadingHelper.cancel();
                }

                loadingHelper = LoadReporter.newBuilder()
                        .setFailureView(loadFailureView)
                        .build();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ava, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initDelegateState();

        subscriptions = new ArrayList<Subscription>();

        registerReceiver();

        contentLayout = (LinearLayout) view.findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        emptyLayout = (LinearLayout) view.findViewById(R.id.i8l);
        // The child lad inside the empty layout is forced visible here once; showEmptyState relies
        // on it being shown.
        emptyLayout.findViewById(R.id.lad).setVisibility(View.VISIBLE);
        emptyIcon = (ImageView) view.findViewById(R.id.jnj);
        hintText = (TextView) view.findViewById(R.id.jnk);
        extraView = view.findViewById(R.id.i8k);

        songListView = (UIKitSongListView) view.findViewById(R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(AnimationHelper.createMenu(this));
        songListView.handleEvent(new SongListCallbacks.LoadListener() {
            @Override
            public void onLastItemReached() {
            }

            @Override
            public void onPreLoad() {
            }

            @Override
            public void onAutoLoad() {
                // Auto-load only asks for more while the delegate reports more pages; with no
                // connection the footer is hidden and a toast shown instead of loading.
                if (musicFeesLoader.isHasMore()) {
                    if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                        hideFooter();
                        showToast(R.string.c2a);
                    } else {
                        retryLoad();
                    }
                }
            }
        });
        // The footer starts hidden and is shown only by updateFooter or retryLoad while more songs
        // remain.
        footerView = new UIKitSongListFooterView(getContext());
        hideFooter();
        songListView.addFooterView(footerView);

        // The delegate must exist before loadFromCache is called at the end of this method; its
        // callbacks route every page through handleLoadResult.
        musicFeesLoader = new KubiDataDelegate(getSourcePath(), new KubiDataDelegate.KubiDataCallback() {
            @Override
            public void onLoadStart() {
                reloadLoader();
            }

            @Override
            public void onTotalNumber(int totalNumber) {
                onProgress(totalNumber);
            }

            @Override
            public void onCacheLoaded(KubiDataDelegate.KubiPage cachePage) {
                // Cached songs are shown immediately; hasCache then decides whether a network
                // problem shows the failure view or leaves the cached list in place.
                boolean hasCache = false;
                if (cachePage != null && !cachePage.isSongsEmpty()) {
                    handleLoadResult(cachePage);
                    hasCache = true;
                }

                // Order matters: the preference check shows the offline tip, while the
                // availability check below fails silently. Either way, when a cache page was shown
                // the user keeps seeing it.
                if (!UserPrefs.isNetworkReady()) {
                    if (!hasCache) {
                        DisplayUtils.showOfflineTip(getContext());
                        showLoadFailure();
                    }
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (!hasCache) {
                        showLoadFailure();
                    }
                    return;
                }
                // Only reached with network available, so every cache load is followed by one
                // non-refresh network load.
                musicFeesLoader.loadData(false);
            }

            @Override
            public void onFirstPage(KubiDataDelegate.KubiPage firstPage) {
                handleLoadResult(firstPage);
            }

            @Override
            public void onNextPage(KubiDataDelegate.KubiPage nextPage) {
                handleLoadResult(nextPage);
            }

            @Override
            public void onLoadFailed(KubiDataDelegate.KubiPage failedPage) {
                // A failed first page keeps the list if it already holds songs, for example from
                // the cache, and shows the failure view only when the list is empty. A failed
                // later page just hides the footer and shows a toast.
                if (failedPage.isFirstPage()) {
                    if (songListView.getData().size() > 0) {
                        showSongList();
                    } else {
                        showLoadFailure();
                    }
                } else {
                    hideFooter();
                    showToast(R.string.c2a);
                }
            }
        });

        loadFailureView.setOnClickListener(retryClickListener);
        // Shows the loading state before the cache load begins so the user never sees an empty
        // frame.
        showContent();
        musicFeesLoader.loadFromCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicReceiver != null) {
            BroadcastHelper.unregisterReceiver(musicReceiver);
        }
        LoadingViewHelper.startLoading(loadingHelper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each collected subscription is released with the view so none outlives it.
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath();
    }

    private void initDelegateState() {
        initDelegates();
    }

    public void refreshList() {
        if (songListView != null) {
            songListView.scrollToTop();
        }
    }

    public void exitEditMode() {
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
    }

    private void refreshWhenOnline() {
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }

        if (!EnvManager.isOnline()) {
            return;
        }

        loadData(true);
    }

    public void reloadIfShown() {
        // Only acts while the failure view is visible, and returns silently when offline, unlike
        // the retry click which shows tips.
        if (loadFailureView != null && loadFailureView.isShown()) {
            if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                return;
            }

            if (!EnvManager.isOnline()) {
                return;
            }

            loadData(false);
        }
    }

    /**
     * Loading state: the list, empty and failure views are hidden, leaving only the content layout
     * with the loading view.
     */
    protected void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadFailureView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        songListView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadingHelper, loadFailureView);
    }

    private void showLoadFailure() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadFailureView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showRetryView(loadingHelper, loadFailureView);
    }

    protected void showEmptyState() {
        contentLayout.setVisibility(View.GONE);
        loadFailureView.setVisibility(View.GONE);
        songListView.setVisibility(View.GONE);
        emptyIcon.setImageResource(com.zaltatro.common.R.drawable.empty_buy_icon);
        emptyLayout.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadingHelper);
        songListView.setShowEditModeLayout(true);
    }

    protected void showSongList() {
        contentLayout.setVisibility(View.GONE);
        loadFailureView.setVisibility(View.GONE);
        songListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        hideFooter();
    }

    /**
     * Builds one KGMusic per song, each tagged with source id 200604 and an MV carrying this
     * fragment's source path, the song's genre, name and singer, and the identifier as remark. A
     * null list gives an empty result.
     */
    private ArrayList<KGMusic> convertToMusics(ArrayList<KGSong> songs) {
        ArrayList<KGMusic> musics = new ArrayList<KGMusic>();
        if (songs != null) {
            for (KGSong song : songs) {
                String identifier = getIdentifier();
                // An empty identifier or the fixed placeholder label is stored as an empty remark.
                if (TextUtils.isEmpty(identifier) || identifier.equals("未知来源")) {
                    identifier = "";
                }
                final MV mv_ = new MV(this.getSourcePath());
                mv_.setGenre(song.getGenre());
                mv_.setSongName(song.getSongName());
                mv_.setSingerName(song.getSingerName());
                mv_.setSourceNameValue("/最近听歌handleShare排行");
                mv_.setRemark(identifier);

                KGMusic music = song.toKGMusic();
                music.getExtra().setSourceId(200604);
                music.getExtra().setMv(mv_);
                musics.add(music);
            }
        }

        return musics;
    }

    /**
     * Keeps the first song for each music id in input order; for ids 5, 7, 5 the result is 5, 7.
     * Ids are compared as strings, and a null list gives an empty result.
     */
    private ArrayList<KGMusic> removeDuplicates(ArrayList<KGMusic> data) {
        Map<String, KGMusic> map = new HashMap<String, KGMusic>();
        ArrayList<KGMusic> noDupData = new ArrayList<KGMusic>();
        if (data != null) {
            for (KGMusic song : data) {
                if (!map.containsKey("" + song.getMusicId())) {
                    noDupData.add(song);
                    map.put("" + song.getMusicId(), song);
                }
            }
        }

        return noDupData;
    }

    protected void handleLoadResult(KubiDataDelegate.KubiPage page) {
        // The list is shown first so a non-empty page needs no further state change; an empty
        // first page switches to the empty state instead.
        showSongList();
        if (page.isFirstPage()) {
            if (page.isSongsEmpty()) {
                showEmptyState();
            } else {
                songListView.setData(removeDuplicates(convertToMusics(page.getSongs())));
            }
        } else {
            // Later pages are appended to the current data and the whole list is de-duplicated
            // again, so a song repeated across pages keeps its earlier position.
            ArrayList<KGMusic> data = songListView.getData();
            data.addAll(convertToMusics(page.getSongs()));
            songListView.setData(removeDuplicates(data));
        }

        updateFooter(page);
        LoadingViewHelper.stopLoading(loadingHelper);
    }

    private void updateFooter(KubiDataDelegate.KubiPage page) {
        if (page == null) {
            return;
        }

        boolean allLoaded = false;
        // The list counts as complete once it holds at least the page's total; with 20 songs and a
        // total of 35 the footer is shown, with 35 of 35 it is not.
        if (songListView.getData().size() >= page.getTotalNumber()) {
            allLoaded = true;
        }

        if (allLoaded) {
            // A cached page may be stale, so only a network page may tell the delegate there are
            // no more pages.
            if (!page.isFromCache()) {
                musicFeesLoader.markNoMorePages();
            }
        } else {
            showFooter();
        }
    }

    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("action_music_fees_buy_success");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        BroadcastHelper.registerReceiver(musicReceiver, intentFilter);
    }

    private void retryLoad() {
        // The footer is shown before the request so the user sees progress while the next page
        // loads.
        showFooter();
        musicFeesLoader.loadData(false);
    }

    /**
     * isRefresh is passed straight to the delegate; the buy-success path passes true, retries pass
     * false.
     */
    private void loadData(boolean isRefresh) {
        // With the network preference not ready, the offline tip and failure view are shown; with
        // it ready but no network, only the failure view is shown. Only when both pass does the
        // loading state appear and a request start.
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOfflineTip(getContext());
            showLoadFailure();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showContent();
            musicFeesLoader.loadData(isRefresh);
        } else {
            showLoadFailure();
        }
    }

    /**
     * 收到歌曲信息变化广播后调用，子类可重写
     */
    protected void onLoadFinished() {

    }

    /**
     * 收到歌曲总数时调用，子类可重写
     */
    protected void onProgress(int progress) {

    }

}
