/*
 * Shows the program tab of search results as a list of SingerAlbum items, fetched one page at a
 * time with AlbumSearchRequest and bound through a SingerAlbumAdapter. onSearch updates the
 * adapter keyword, replaces the request cache unless a correction set it up, and calls
 * bindListView. bindListView increments pageNo, fetches, drops the result if requestId no longer
 * matches completedCount, and then calls onSearchSucceeded or onSearchFailed. On success, a
 * runnable posted to the UI thread clears the old rows on page 1, appends the new ones, adds a
 * load-more or end footer and binds the correction tip from the result owner. On failure, pageNo
 * is rolled back and the refresh view is shown.
 */
package com.zaltatro.android.netmusic.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.netmusic.search.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.search.cache.SearchCache;
import com.zaltatro.android.netmusic.search.exposure.ProgramExposureCollector;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.base.AlbumSearchRequest;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.SingerDetail;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;

import java.util.ArrayList;

/**
 * Passes itself to SingerAlbumAdapter as the listener in initViews; both click handling and
 * exposure tracking work on that adapter's data list.
 */
public class ProgramSearchPage extends AbstractSearchResultPage implements SingerAlbumAdapter.Listener {
    private SingerAlbumAdapter adapter;
    /**
     * Holds the latest fetched page and is assigned in bindListView before the success or failure
     * branch. The posted UI runnable, isAllLoaded and isTypeRestricted all read it, so a newer
     * fetch changes what they see.
     */
    private SingerDetail searchResult;
    /**
     * Stays null until initViews runs, which is why the scroll callbacks check it.
     */
    private ProgramExposureCollector exposureTracker;

    public ProgramSearchPage(SearchMainFragment fragment,
            AbstractSearchResultPage.OnSearchCountListener countListener) {
        super(fragment, countListener);
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    protected int getLoadingType() {
        return 108;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cca;
    }

    @Override
    protected int getListViewId() {
        return R.id.lun;
    }

    @Override
    public int getTabId() {
        return 5;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.luo;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.lup;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.lub;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_program;
    }

    @Override
    protected int getNoResultTipViewId() {
        return R.id.gp7;
    }

    @Override
    protected int getSubTabType() {
        // Looks up the sub-tab index with the same tab id 5 that getTabId returns.
        return searchFragment.getTabIndex(5);
    }

    @Override
    protected boolean isOnlineRequired() {
        return true;
    }

    @Override
    protected boolean shouldShowPlayAll() {
        return true;
    }

    protected void initViews() {
        super.initViews();
        adapter = new SingerAlbumAdapter(searchFragment, this);
        setAdapter(adapter);
        // Created after the adapter because it takes that adapter along with the result list view.
        exposureTracker = new ProgramExposureCollector(resultListView, adapter, "");
    }

    @Override
    protected AbstractKGAdapter createAdapter() {
        // Returns the adapter made in initViews, so it is null if asked for earlier.
        return getAdapter();
    }

    protected SingerAlbumAdapter getAdapter() {
        return adapter;
    }

    protected void onLayoutReady() {
        super.onLayoutReady();
    }

    /**
     * Called when page 1 succeeds, with the result's owner; shouldShowCorrection reports the flag
     * set here.
     */
    public void bindCorrection(final AuthorInfo2 correction) {
        // hasCorrection is false for a null correction or an empty name. It is true for any
        // non-empty name, even when applyResult returns early because isValid() is false.
        if (correction == null) {
            hasCorrection = false;
        } else if (TextUtils.isEmpty(correction.getCorrectionTip())) {
            hasCorrection = false;
        } else {
            hasCorrection = true;
            applyResult(correction);
        }
    }

    @Override
    public boolean shouldShowCorrection() {
        return hasCorrection;
    }

    /**
     * When the info is null or not valid, correctionForce, correctionType and correctedKeyword
     * keep their earlier values and are not cleared.
     */
    private void applyResult(AuthorInfo2 authorInfo) {

        if (authorInfo == null) {
            return;
        }

        if (!authorInfo.isValid()) {
            return;
        }

        // A forced correction gives correctionForce 1. All others give 0.
        this.correctionForce = authorInfo.isForceCorrection() ? 1 : 0;
        this.correctionType = authorInfo.getCorrectionType();
        this.correctedKeyword = authorInfo.getCorrectionTip();

    }

    @Override
    protected <T> void onSearch(int requestId, String keyword, T bootData) {
        super.onSearch(requestId, keyword, bootData);
        if (this.adapter != null) {
            // The adapter only exists after initViews, hence the null check.
            this.adapter.setKeyword(keyword);
        }
        // A request that no correction tip set up is replaced with a fresh one before binding.
        if (!searchRequest.correctedWithKeyword) {
            searchRequest = new SearchCache();
        }
        bindListView(requestId);
    }

    private void reportSearchPv() {
        // Only the first page of a search logs the tab-show event. A retry of page 1 after a
        // failure logs it again, because pageNo was rolled back to 0.
        if (pageNo == 1) {
            SearchTraceReporter.traceEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEARCH_TAB_SHOW)
                    .setSvar1("1"));
        }
    }

    private void bindListView(int requestId) {
        // pageNo is incremented before the fetch, so the first call asks for page 1.
        // onSearchFailed decrements it, so a retry asks for the same page again.
        this.pageNo++;
        if (this.pageNo == 1) {
            setSearchFlag(true);
        }

        reportSearchPv();

        // The trace entity collects search mode, success and result flags during this call, but it
        // is reported only in the page-1 block below.
        EasyTraceEntity traceEntity = new EasyTraceEntity();
        traceEntity.setType(EasyTraceEntity.TYPE_SEARCH);
        traceEntity.setSearchMode(searchFragment.searchMode);

        String item = searchFragment.searchText;
        // 请求新数据
        SingerDetail result = new AlbumSearchRequest(searchFragment.getContext()).search(item, pageNo, searchFragment.getSourcePath(), showCheckBox);
        synchronized (searchLock) {
            // Only the latest request binds its result. A stale response is dropped after the
            // fetch, with pageNo already incremented and loading-more state left unchanged.
            if (requestId != completedCount) {
                return;
            }
        }
        this.searchFragment.hasEmptyKeyword = false;

        searchResult = result;
        if (this.searchResult.isSuccess()) {
            // The result is marked loaded when exceedsLoadedCount(total) is false, so isAllLoaded()
            // reports true.
            if (!exceedsLoadedCount(this.searchResult.getTotal())) {
                this.searchResult.setLoaded(true);
            }
            traceEntity.setSuccess(true);
            // hasResult is true when this page holds at least one album.
            traceEntity.setHasResult(this.searchResult.getAlbums().size() > 0);

            if (!this.searchFragment.hasEmptyKeyword) {
                onSearchSucceeded();
            } else {
                this.cancelLoadInfo();
            }
        } else {
            traceEntity.setSuccess(false);
            if (!this.searchFragment.hasEmptyKeyword) {
                onSearchFailed();
            } else
                this.cancelLoadInfo();
        }

        // For a failed first page, onSearchFailed has already dropped pageNo back to 0, so this
        // block runs only for a successful first page.
        if (this.pageNo == 1) {
            StatisticsManager.submit(new KpiPageEvent(searchFragment.getContext(), "8"));
            DataCollector.getInstance().collect(SearchTypeEnum.SEARCH_STYPE_PROGRAM, true);

            traceEntity.setTimestamp(this.searchResult.getTimestamp());
            traceEntity.setSearchEntry(SearchTraceTask.describeSearchType(this.getSearchSource()));
            reportTrace(traceEntity);
        }

        // Loading more ends on both success and failure, but not when a stale request returns early.
        this.setLoadingMore(false);
    }

    /**
     * The posted runnable reads searchResult and pageNo when it runs, not when it is posted.
     */
    private void onSearchSucceeded() {
        if (DebugLog.DEBUG)
            DebugLog.log("ProgramSearchResult", "网络搜索有声电台成功");
        this.searchFragment.postToUiThread(new Runnable() {
            @Override
            public void run() {
                SearchReportHelper.report(
                        searchFragment, searchResult.getOwner(), searchFragment.searchText);
                // removeFooters runs before any branch below adds its own footer.
                removeFooters();
                if (pageNo == 1) {
                    // A new search on page 1 drops the earlier rows and restarts exposure tracking
                    // with the current source path and keyword.
                    adapter.clearData();
                    exposureTracker.reset(
                            searchFragment.getSourcePath(), searchFragment.getKeyword());
                }
                ArrayList<SingerAlbum> mData = searchResult.getAlbums();
                // An empty first page goes to showNoResultView, which may still show the result
                // view. An empty later page marks the result loaded and shows a no-more-data
                // footer.
                if (mData.size() == 0) {
                    if (pageNo == 1) {
                        showNoResultView();
                    } else {
                        searchResult.setLoaded(true);
                        emptyTipText.setText(com.zaltatro.common.R.string.no_more_data);
                        addEmptyTipFooter();
                        getAdapter().notifyDataSetChanged();
                        showResultView();
                    }
                } else {
                    adapter.addData(mData);
                    getAdapter().notifyDataSetChanged();
                    if (pageNo == 1) {
                        // Pages hold 20 items. With a total of 45, page 1 (45 > 20) and page 2 (45
                        // > 40) get a load-more footer, and page 3 (45 > 60 is false) gets the
                        // playing-bar footer.
                        if (searchResult.getTotal() > 20) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            // Only the page-1 branch sets loaded here; for later pages the flag
                            // comes from exceedsLoadedCount in bindListView.
                            searchResult.setLoaded(true);
                            addPlayingBarFooter();
                        }

                        bindCorrection(searchResult.getOwner());
                        // A new result list starts scrolled to its first row.
                        resultListView.setSelectionFromTop(0, 0);

                        if (pageLoader != null)
                            notifyKeywordRefreshed();
                    } else {
                        if (searchResult.getTotal() > pageNo * 20) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            addPlayingBarFooter();
                        }
                    }
                    // Exposure is reported after the new rows are in the adapter, so the visible
                    // items include them.
                    exposureTracker.reportVisibleItems();
                    showResultView();
                }
                // Runs for every branch, including the empty ones.
                searchFragment.showSearchResultView();
            }
        });
    }

    private void onSearchFailed() {
        if (DebugLog.DEBUG)
            DebugLog.log("ProgramSearchResult", "网络搜索有声电台失败");
        // The UI work is posted, but this decrement runs at once on the calling thread.
        pageNo--;
        this.searchFragment.postToUiThread(new Runnable() {
            public void run() {
                showRefreshView();
                searchFragment.showSearchResultView();
            }
        });
    }

    @Override
    protected boolean isAllLoaded() {
        // False while no result has been fetched yet.
        return (this.searchResult != null) && (this.searchResult.isLoaded());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The base class handles the scroll first, then exposure tracking sees the same event.
        super.onScrollStateChanged(view, scrollState);
        if (exposureTracker != null) {
            exposureTracker.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (exposureTracker != null) {
            exposureTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Clicks stop with a toast when the network is down and with an offline tip in offline mode,
     * before any position math.
     */
    protected void onItemClicked(ListView listView, View view, int position, long id) {
        super.onItemClicked(listView, view, position, id);
        if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
            searchFragment.showToast(R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineModeTip(searchFragment.getContext());
            return;
        }
        // List positions include header views, so with one header, tapping row 1 selects adapter
        // item 0. Footer rows fall outside the data range and are ignored.
        position -= this.resultListView.getHeaderViewsCount();
        if ((position >= 0) && (position < this.adapter.getDatas().size())) {
            SingerAlbum singerAlbum = this.adapter.getDatas().get(position);
            if (singerAlbum == null) {
                return;
            }

            String targetId = "";
            // Items with getQuality() of 1 that carry link info open the link's poster and banner
            // URLs through MiniAppLauncher and log an outer-link click. All others open through
            // AudioBookNavigator.
            if (singerAlbum.getQuality() == 1 && singerAlbum.getLinkInfo() != null) {   //外链
                StatisticsReporter.report(new KeywordTraceTask(KGApplication.getContext(),
                        EasyTraceKeys.SEARCH_OUTER_LINK_CLICK).setKeyword(searchFragment.searchText)
                        .setSvar1("电台tab")
                        .setSvar2(String.valueOf(singerAlbum.getLinkInfo().getPosterUrl()))
                        .setSvar4(singerAlbum.getAlbumName())
                        .setAbsSvar3(String.valueOf(singerAlbum.getLinkInfo().getBannerUrl()))
                        .setIvar1(String.valueOf(position + 1)));
                // A non-empty targetId makes the tab-click trace below send "0-" plus the poster
                // URL instead of the album id.
                targetId = singerAlbum.getLinkInfo().getPosterUrl();
                MiniAppLauncher.loadOuterUrl(searchFragment, singerAlbum.getLinkInfo().getPosterUrl(),
                        singerAlbum.getLinkInfo().getBannerUrl());
            } else {
                AudioBookNavigator.openSingerAlbumReplaceSource(searchFragment, singerAlbum, 1, this.getSavePath());
            }

            // ivar1 is the 1-based item position, so adapter item 0 is sent as 1.
            SearchTraceReporter.traceEvent(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.SEARCH_TAB_CLICK).setSvar1("1")
                    .setSvar2(TextUtils.isEmpty(targetId) ? String.valueOf(singerAlbum.getAlbumId()) : "0-" + targetId)
                    .setFo("/搜索/" + searchFragment.searchText)
                    .setIvar1(String.valueOf(position + 1)));
        }
    }

    private String getSavePath() {
        // Joins the source path, the page title and a fixed last segment with slashes; for
        // example, "A" and "B" give "A/B/电台".
        return searchFragment.getSourcePath() + "/" + getPageTitle() + "/电台";
    }

    protected void showNoResultView() {
        // Existing content in the container stays on screen unless the result's page code is 145;
        // otherwise the base no-result view is shown.
        if ((getContainerChildCount() > 0) && !isTypeRestricted()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    private boolean isTypeRestricted() {
        return searchResult != null && searchResult.getPage() == 145;
    }

    @Override
    protected void onRecommendOnNoResult() {
        // Uses the same rule as showNoResultView but calls the base no-result view directly.
        if ((getContainerChildCount() > 0) && !isTypeRestricted()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }
}
