/*
 * Drives a paged ranking song list. For types other than 3, while no key is chosen, it first
 * fetches a year-grouped page, hands year labels and titles to the fragment, and takes the first
 * entry's name as the key; type 3 uses songCount as the key instead. Songs for that key are then
 * fetched 30 at a time on an IO thread and applied to the adapter on the main thread. The paging
 * state (pageNumber, loading, hasMore, firstPageLoaded, totalCount) is shared by loadPage, the
 * RxJava chain in loadData and onSongSelected, which resets it. bindViews must run before any load
 * result arrives, and release cancels pending work.
 */
package com.zaltatro.android.netmusic.bills.rankinglist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.data.RankingSingleSongResponse;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingPageRequest;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingSingleSongFetcher;
import com.zaltatro.android.netmusic.bills.rankinglist.singlesong.RankingSongAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RankingSingleSongPresenter {
    /**
     * Server total clamped to getSongLimit(); the result handler compares it with pageNumber * 30
     * to decide whether more pages exist.
     */
    private int totalCount;
    private KGRecyclerView recyclerView;
    private Subscription loadSubscription;
    private Subscription scanSubscription;
    /**
     * True from loadPage until the result handler runs, so a second loadPage call in between does
     * nothing.
     */
    private boolean loading = false;
    private boolean firstPageLoaded = false;//第一页刷新完成
    /**
     * Cleared once pageNumber * 30 reaches totalCount; loadPage refuses to run while it is false.
     */
    private boolean hasMore = true;
    private RecyclerViewDelegate loadMoreDelegate;
    private View loadingFooterView;
    private View totalFooterView;
    /**
     * Incremented before each request and decremented on failure, so it holds the 1-based page
     * being fetched or last shown.
     */
    private int pageNumber = 0;//当前为第0页，尚未加载
    private LoadInfo loadingHelper = null;
    private View loadingView;
    private KGLoadFailureCommonViewBase failureView;
    private View headerView;
    private int rankingType;
    private RankingSingleSongFragment fragment;
    private RankingSongAdapter adapter;
    private String rankId;
    private ArrayList<String> yearList;
    /**
     * Entries of each year, in the same order as yearList; selectSong indexes both lists with the
     * same year position.
     */
    private ArrayList<ArrayList<RankingSongPage.RankingSongItem>> songGroups;
    private String selectedYear;
    private String selectedTitle;
    private int songCount;
    /**
     * Set true once the first page is shown or comes back empty; cleared on failure and on a new
     * selection.
     */
    private boolean allLoaded;
    /**
     * Name of the selected entry, sent as the song query key for types other than 3; while it is
     * empty, loadData runs the year-grouped fetch first.
     */
    private String currentKey;

    /**
     * Looks up the loading, failure and header views inside view and turns the failure view into a
     * retry button; the list and footers come later through bindViews.
     */
    public RankingSingleSongPresenter(RankingSongAdapter adapter, RankingSingleSongFragment fragment,
                                      int rankingType, String rankId,
                                      View view, int songCount) {
        this.rankingType = rankingType;
        this.fragment = fragment;
        this.adapter = adapter;
        this.rankId = rankId;
        loadingView = view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        headerView = view.findViewById(R.id.aqv);
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click-tracking errors are swallowed so they never block the retry.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onRetry(v);
            }

            // A failed load rolls pageNumber back, so 0 here means no page has succeeded and the
            // first-page path is retried; otherwise the same page is requested again with the
            // spinner. A new loadingHelper is built on the failure view before reloading.
            public void onRetry(View v) {
                initLoadingHelper();
                if (pageNumber == 0) {
                    loadFirstPage();
                } else {
                    loadPage(true);
                }
            }
        });
        this.songCount = songCount;
        initLoadingHelper();
    }

    public void loadFirstPage() {
        // Runs only when nothing has been requested and no first page is shown, so repeated calls
        // after a load do nothing.
        if (!(pageNumber > 0 || firstPageLoaded)) {//尚未加载
            loadPage(true);
        }
    }

    public boolean isFirstPageLoaded() {
        return firstPageLoaded;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    private void initLoadingHelper() {
        loadingHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    /**
     * Ignored while a request is in flight or after the last page; the counter is advanced before
     * loadData so the chain reads the page being fetched.
     */
    public void loadPage(boolean showLoading) {
        if (!loading && hasMore) {
            if (showLoading) {
                loadingView.setVisibility(View.VISIBLE);
                CommonLoadingView loadingView = (CommonLoadingView) this.loadingView.findViewById(R.id.d13);
                loadingView.getLoadingPresenter().startAnimWithTimer();
            }
            pageNumber++;
            loading = true;
            loadData();
        }
    }

    /**
     * Maps types 0, 1 and 2 to 1, 2 and 3 for the year-grouped request; any other type, including
     * 3, gives 0.
     */
    private int mapRankingType() {
        if (rankingType == 0) return 1;
        if (rankingType == 1) return 2;
        if (rankingType == 2) return 3;
        return 0;
    }

    /**
     * Blocking network call, invoked only inside the loadData chain, which is subscribed on the IO
     * scheduler.
     */
    private RankingSongPage fetchSongData() {
        return new RankingPageRequest(KGCommonApplication.getContext(),
                songCount, 2, mapRankingType()).request();
    }

    /**
     * Returns true only when the indexes point at an existing entry whose name is empty or differs
     * from currentKey, and in that case updates currentKey, selectedYear and selectedTitle. An
     * unchanged non-empty name returns false, so the caller skips reloading.
     */
    private boolean selectSong(int year, int index) {
        if (songGroups == null ||
                year >= songGroups.size() || songGroups.get(year) == null ||
                index >= songGroups.get(year).size() || songGroups.get(year).get(index) == null) {
            return false;
        }
        String key = songGroups.get(year).get(index).getName();
        if (TextUtils.isEmpty(key) || !key.equals(currentKey)) {
            currentKey = key;
            selectedYear = yearList.get(year);
            selectedTitle = getSongTitle(songGroups.get(year).get(index));
            return true;
        }
        return false;
    }

    /**
     * Resets all paging state because loadFirstPage runs only with pageNumber 0 and
     * firstPageLoaded false, and loadPage needs loading false and hasMore true.
     */
    public void onSongSelected(int year, int index) {
        if (!selectSong(year, index)) return;
        pageNumber = 0;
        loading = false;
        firstPageLoaded = false;//刷新需要置标志位
        allLoaded = false;
        hasMore = true;
        recyclerView.setVisibility(View.GONE);
        // Footers exist only after a page has been shown; both are removed even if only one of
        // them is attached.
        if (totalFooterView != null) {
            recyclerView.removeFooterView(totalFooterView);
            recyclerView.removeFooterView(loadingFooterView);
            loadMoreDelegate.notifyDataChanged();
        }
        loadFirstPage();
    }

    /**
     * Falls back to the artist name when the display name is empty.
     */
    private String getSongTitle(RankingSongPage.RankingSongItem rankingSongItem) {
        String title = rankingSongItem.getDisplayName();
        if (TextUtils.isEmpty(title)) {
            title = rankingSongItem.getArtistName();
        }
        return title;
    }

    /**
     * Chains an optional year-grouped fetch on IO, year-list handling on the main thread, the song
     * page fetch on IO, and finally applies the result on the main thread. The previous
     * subscription is cancelled first so its result is no longer delivered.
     */
    private void loadData() {
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        if (DisplayUtils.shouldShowFlowTips(fragment.getApplicationContext())) {
            DisplayUtils.showTip(fragment.getContext(), fragment.getString(R.string.ranking_single_song_mobile_data_tip));
        }
        loadingHelper.notifyContentShown();
        //第一步，加载带有日期数据的歌曲信息
        loadSubscription = Observable.just(currentKey).flatMap(
                new Func1<String, Observable<RankingSongPage>>() {
                    @Override
                    public Observable<RankingSongPage> call(String rankPage) {
                        // The year-grouped page is fetched only before a key is chosen and never
                        // for type 3; otherwise null is passed on.
                        if (TextUtils.isEmpty(rankPage) && rankingType != 3) {
                            return Observable.just(fetchSongData());
                        } else {
                            return Observable.just((RankingSongPage)null);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).flatMap(
                new Func1<RankingSongPage, Observable<String>>() {
                    @Override
                    public Observable<String> call(RankingSongPage rankingSongPage) {
                        // Type 3 skips the year step and uses songCount as the song query key.
                        if (rankingType == 3) {
                            return Observable.just(String.valueOf(songCount));
                        }
                        // With no year data the existing key is kept, so later pages reuse the
                        // current selection.
                        if (rankingSongPage == null || rankingSongPage.getYearGroups() == null || rankingSongPage.getYearGroups().getSongsByYear() == null ||
                                rankingSongPage.getYearGroups().getSongsByYear().isEmpty()) {
                            return Observable.just(currentKey);
                        }
                        TreeMap<String, ArrayList<RankingSongPage.RankingSongItem>> songsGroup = rankingSongPage.getYearGroups().getSongsByYear();
                        //第二步：更新视图列表
                        ArrayList<String> ids = new ArrayList<String>();
                        ArrayList<ArrayList<String>> titles = new ArrayList<ArrayList<String>>();
                        songGroups = new ArrayList<ArrayList<RankingSongPage.RankingSongItem>>();
                        yearList = new ArrayList<String>();
                        // TreeMap iteration gives ascending key order, so yearList, songGroups,
                        // ids and titles share one index per year; keys "2019" and "2020" become
                        // positions 0 and 1, and their labels get the 年 suffix.
                        for (Map.Entry<String, ArrayList<RankingSongPage.RankingSongItem>> entry : songsGroup.entrySet()) {
                            ids.add(entry.getKey() + "年");
                            yearList.add(entry.getKey());
                            songGroups.add(entry.getValue());
                            ArrayList<String> title = new ArrayList<String>();
                            for (RankingSongPage.RankingSongItem songItem : entry.getValue()) {
                                title.add(getSongTitle(songItem));
                            }
                            titles.add(title);
                        }
                        // Picks the first entry of the first year as the default selection, which
                        // sets the currentKey emitted to the next stage.
                        selectSong(0, 0);
                        fragment.initAlbumRank(ids, titles, RankingSingleSongPresenter.this, rankingType);
                        return Observable.just(currentKey);
                    }
                }).observeOn(Schedulers.io()).map(new Func1<String, ArrayList<KGSong>>() {
            @Override
            public ArrayList<KGSong> call(String s) {
                // Tells the fragment on the IO thread whether this is the first page.
                fragment.onLoadStart(pageNumber == 1);
                try {
                    // No key means nothing to query, and returning null sends the subscriber down
                    // its failure path.
                    if (TextUtils.isEmpty(s)) {
                        return null;
                    }
                    RankingSingleSongFetcher rankingFetcher = new RankingSingleSongFetcher();

                    // The page size is 30 unless the limit is below 30, in which case the whole
                    // limit is requested. When a page would overrun totalCount, only the remainder
                    // is requested: with totalCount 100, page 4 starts at 90 and asks for 10.
                    // While totalCount is 0, the full 30 is requested.
                    int minPageSize = getSongLimit();
                    int origin = 30;
                    int position = origin * (pageNumber - 1);
                    if (origin <= getSongLimit()) {
                        origin = (totalCount > 0 && totalCount - position <= origin ? totalCount - position : origin);
                    } else {
                        origin = minPageSize;
                    }
                    RankingSingleSongResponse rankingSingleSongData = rankingFetcher.fetchRankingSongs(pageNumber, origin, s, rankId);
                    // A null response counts as a failure and posts a statistics event.
                    if (rankingSingleSongData == null) {
                        StatisticsManager.postEvent(new GuessStatEvent(fragment.getContext(), 2));
                        return null;
                    }
                    if (fragment.statisticsTracker != null && fragment.statisticsTracker.isRunning()) {
                        boolean hasData = rankingSingleSongData.getData() != null && rankingSingleSongData.getData().size() > 0;
                        fragment.statisticsTracker.setNetResult(true, hasData);
                        fragment.statisticsTracker.report();
                    }
                    // Stores the clamped total before the subscriber compares pageNumber * 30 with
                    // it.
                    updateTotal(rankingSingleSongData.getTotal());
                    List<KGSong> list = rankingSingleSongData.getData();
                    // Starts an asynchronous scan of the fetched songs without waiting for it.
                    scanSongs(list, false);
                    return (ArrayList<KGSong>) list;
                } catch (Exception e) {
                    if (fragment.statisticsTracker != null && fragment.statisticsTracker.isRunning()) {
                        fragment.statisticsTracker.markException();
                        fragment.statisticsTracker.setNetResult(false, false);
                        fragment.statisticsTracker.report();
                    }
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<KGSong>>() {
            @Override
            public void call(ArrayList<KGSong> songs) {
                // Clears the in-flight flag first, so loadPage can run again whatever the outcome.
                loading = false;
                if (loadingFooterView != null) {//去除滚动到底部
                    recyclerView.removeFooterView(loadingFooterView);
                    loadMoreDelegate.notifyDataChanged();
                }
                LoadingManager.getInstance().cancelTimer(loadingFooterView, R.id.dcl);
                loadingView.setVisibility(View.GONE);
                CommonLoadingView loadingView = (CommonLoadingView) RankingSingleSongPresenter.this.loadingView.findViewById(R.id.d13);
                loadingView.getLoadingPresenter().stopAnim();
                recyclerView.setVisibility(View.VISIBLE);
                // On failure the page counter is rolled back so a retry fetches the same page, and
                // the list is hidden behind the failure view.
                if (songs == null) {
                    recyclerView.setVisibility(View.GONE);
                    pageNumber--;
                    firstPageLoaded = false;
                    allLoaded = false;
                    loadingHelper.showLoadFailedLegacy();
                    fragment.onLoadFinished(false);
                    return;
                }
                if (fragment.statisticsTracker != null && fragment.statisticsTracker.isRunning()) {
                    fragment.onLoadFinished(songs.size() > 0);
                }
                // pageNumber stays 1 and firstPageLoaded stays false, so loadFirstPage does
                // nothing until onSongSelected resets the state.
                if ((songs.size() == 0) && (pageNumber == 1)) {//第一页没有数据，当做空处理
                    fragment.showEmptyView();
                    fragment.setTabImageUrl("", rankingType);
                    allLoaded = true;
                    return;
                }
                // The first page replaces the adapter data and reattaches the adapter. The tab
                // image comes from the first song, which exists because the empty case has already
                // returned. The fragment refresh is posted to run after the current main-thread
                // work.
                if (pageNumber == 1) {//首次刷新
                    firstPageLoaded = true;
                    adapter.setData(songs);
                    fragment.showListView();
                    fragment.setTabImageUrl(songs.get(0).getImageUrl(), rankingType);
                    allLoaded = true;
                    recyclerView.setAdapter(adapter);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.refreshPageOf(rankingType);
                        }
                    });
                    loadingHelper.notifyContentShown();
                    loadingHelper.succeed();
                } else {
                    adapter.addData(songs);
                    adapter.notifyDataSetChanged();
                }
                // With totalCount 100, page 3 covers 90 songs and keeps the loading footer, while
                // page 4 covers 120 and shows the total footer instead.
                if (pageNumber * 30 >= totalCount) {//刷完所有数据
                    TextView tv = (TextView) totalFooterView.findViewById(R.id.c4a);
                    tv.setText("共有" + adapter.getCount() + "首歌曲");
                    addFooterView(totalFooterView);
                    hasMore = false;
                } else {
                    hasMore = true;
                    addFooterView(loadingFooterView);
                }

                fragment.updateTimeStamp(adapter);
            }
        });
    }

    /**
     * Scans songs on the IO scheduler, then refreshes the adapter on the main thread; scan errors
     * are ignored. Each call replaces scanSubscription, so release cancels only the latest scan.
     */
    public void scanSongs(final List<KGSong> songs, final boolean scanAll) {
        scanSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                if (songs != null && !songs.isEmpty()) {
                    ScanUtil.scanSongs(songs, scanAll);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // 扫描失败时忽略
            }
        });
    }

    /**
     * A server total of 250 on type 2 with the default limit of 200 stores 200.
     */
    private void updateTotal(int total) {
        int max = getSongLimit();
        totalCount = total > max ? max : total;
    }

    /**
     * Per-type maximum from the fee configuration, with defaults of 100, 100, 200 and 300 for
     * types 0 to 3, and 300 for any other type.
     */
    private int getSongLimit() {
        if (rankingType == 0)
            return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_TODAY_MAX_SIZE, 100);
        if (rankingType == 1)
            return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_MONTH_MAX_SIZE, 100);
        if (rankingType == 2)
            return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_YEAR_MAX_SIZE, 200);
        if (rankingType == 3)
            return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.RANK_BESTSELLER_TOTAL_MAX_SIZE, 300);
        return 300;
    }

    /**
     * Returns null for type 3 or before a selection exists; type 2 shows only the year, and other
     * types show the year followed by the entry title.
     */
    public String getHeaderTitle() {
        if (rankingType == 3)
            return null;
        if (TextUtils.isEmpty(selectedYear) || TextUtils.isEmpty(selectedTitle))
            return null;
        if (rankingType == 2) {
            return selectedYear + "年";
        }
        return selectedYear + "年" + selectedTitle;
    }

    /**
     * Cancels the load chain, the latest scan and the loading helper; the null checks allow
     * calling it before any load.
     */
    public void release() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (scanSubscription != null && !scanSubscription.isUnsubscribed()) {
            scanSubscription.unsubscribe();
        }
        if (loadingHelper != null) {
            loadingHelper.cancel();
        }
    }

    /**
     * Inflates both footers and stores the list and its delegate; this must happen before any load
     * result arrives, since the result handler uses all four.
     */
    public void bindViews(KGRecyclerView listView, RecyclerViewDelegate recyclerViewDelegate, LayoutInflater layoutInflater) {
        loadingFooterView = layoutInflater.inflate(R.layout.bt9, null);
        totalFooterView = layoutInflater.inflate(R.layout.c8r, null);
        recyclerView = listView;
        loadMoreDelegate = recyclerViewDelegate;
    }

    /**
     * The delegate is notified after each footer change so the list reflects it.
     */
    public void addFooterView(View view) {
        recyclerView.addFooterView(view);
        loadMoreDelegate.notifyDataChanged();
    }
}
