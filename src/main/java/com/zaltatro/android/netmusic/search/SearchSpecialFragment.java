/*
 * Shows the playlist results of a search as one tab of the search screen, on top of
 * AbstractSearchResultPage. Each search or load-more call reaches onSearch, which advances pageNo,
 * fetches that page through ClassificationRequest, and drops stale responses by comparing the
 * callback id with completedCount under searchLock. An accepted response becomes searchResult,
 * which drives isAllLoaded, the footer choice and the no-result decision; list changes are posted
 * to the host fragment's UI thread. Item taps open the playlist detail screen and send click
 * traces, and scroll events feed an exposure tracker.
 */
package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.search.adapter.SpecialAdapter;
import com.zaltatro.android.netmusic.search.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.protocol.base.ClassificationRequest;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.ClassificationPage;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.RequestItem;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;

import java.util.ArrayList;

public class SearchSpecialFragment extends AbstractSearchResultPage {

    /**
     * Created in initViews, so it is null before that; onSearch checks for this.
     */
    private SpecialAdapter specialAdapter;
    /**
     * Play-count cache that is cleared and refilled for each page shown, then applied to that
     * page's items.
     */
    private PlayCountCache specialDataManager;
    /**
     * Latest accepted page; null until the first response, in which case isAllLoaded and
     * isSpecialType both report false.
     */
    private ClassificationPage searchResult;
    /**
     * Set by retrySearch before the retry runs, and cleared once a first page has been fetched.
     */
    private boolean pendingRefresh;
    /**
     * Built in initViews; the scroll callbacks and releasePage check for null, so calls before
     * initViews do nothing here.
     */
    private ExposureTracker scrollTracker;

    @Override
    protected AbstractKGAdapter getAdapter() {
        return getSpecialAdapter();
    }

    @Override
    protected int getSubTabType() {
        // Uses index 4, the same value getTabId returns.
        return searchFragment.getTabIndex(4);
    }

    public SearchSpecialFragment(SearchMainFragment searchMainFragment, AbstractSearchResultPage.OnSearchCountListener onSearchCountListener) {
        super(searchMainFragment, onSearchCountListener);
    }

    @Override
    protected void initViews() {
        super.initViews();
        specialDataManager = new PlayCountCache();
        specialAdapter = new SpecialAdapter(searchFragment);
        setAdapter(specialAdapter);
        // Built after super.initViews with the current search path and text; onSearchSuccess
        // re-tracks both for each new first page.
        scrollTracker = new ExposureTracker(resultListView, searchFragment.getSearchPagePath(), searchFragment.searchText);
    }

    protected SpecialAdapter getSpecialAdapter() {
        return specialAdapter;
    }

    /**
     * @return 获取布局
     */
    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void bindCorrection(AuthorInfo2 correctionInfo2) {
        // The correction info is kept, but its view is always hidden, in line with
        // shouldShowCorrection returning false.
        this.correctionInfo = correctionInfo2;
        if (correctionView != null) {
            correctionView.setVisibility(View.GONE);
        }
    }


    @Override
    protected <T> void onSearch(int callbackId, String keyword, T result) {
        super.onSearch(callbackId, keyword, result);
        if (specialAdapter != null) {
            // The keyword reaches the adapter before the list is bound for this response.
            specialAdapter.setKeyword(keyword);
        }
        bindListView(callbackId);
    }


    private void bindListView(int callbackId) {
        // pageNo counts pages requested, and the increment comes first, so the request and every
        // page-1 check below use the page now being loaded. For example, after page 2 a load-more
        // asks for page 3.
        pageNo++;
        if (pageNo == 1)//首页
            logSearch("41011");
        EasyTraceEntity entity = new EasyTraceEntity();
        entity.setType(EasyTraceEntity.TYPE_PLAYLIST);
        entity.setSearchMode(searchFragment.searchMode);

        ClassificationRequest classificationRequest = new ClassificationRequest(searchFragment.getContext());
        String v = searchFragment.getSourcePath();
        // The page is returned directly, so it is fetched before the stale check below; a stale
        // response is still fetched, then discarded.
        ClassificationPage result = classificationRequest.request(searchFragment.searchText, pageNo, v);

        if (pageNo == 1 && pendingRefresh) {
            pendingRefresh = false;
        }

        // Responses whose callbackId no longer equals completedCount are dropped here, so an older
        // search cannot overwrite the list of a newer one.
        synchronized (searchLock) {
            if (callbackId != completedCount) {
                return;
            }
        }
        searchFragment.hasEmptyKeyword = false;
        searchResult = result;
        //首页：记录关键字
        final boolean firstPage = pageNo == 1;
        if (firstPage) {
            logTarget("41011", searchResult);
            setSearchFlag(true);
        }
        if (searchResult.isSuccess()) {
            // When no further page is possible, the result is marked loaded, which isAllLoaded
            // reports.
            if (!exceedsLoadedCount(searchResult.getTotal())) {
                searchResult.setLoaded(true);
            }
            entity.setSuccess(true);
            // hasResult is true only when the page has at least one playlist.
            entity.setHasResult(searchResult.getCategories().size() > 0);
            if (!searchFragment.hasEmptyKeyword) {
                onSearchSuccess();
            } else {
                cancelLoadInfo();
            }
        } else {
            entity.setSuccess(false);
            if (!searchFragment.hasEmptyKeyword) {
                onSearchFailed();
            } else {
                cancelLoadInfo();
            }
        }
        if (firstPage) {
            StatisticsManager.record(new KpiPageEvent(searchFragment.getContext(),"4"));
            DataCollector.getInstance().record(SearchTypeEnum.SEARCH_STYPE_LIST, true);
            entity.setTimestamp(searchResult.getTimestamp());
            entity.setSearchEntry(SearchTraceTask.describeSearchType(getSearchSource()));
            reportTrace(entity);
        }
        // Reached only for accepted responses; a stale one returns early and leaves the
        // loading-more flag unchanged.
        setLoadingMore(false);
    }

    /**
     * All list changes run in one runnable on the UI thread; pageNo and searchResult are read when
     * it runs, not when it is posted.
     */
    private void onSearchSuccess() {
        if (DebugLog.enabled) {
            DebugLog.log("search", "网络搜索歌单成功");
        }
        searchFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeFooters();
                if (pageNo == 1) {
                    scrollTracker.track(searchFragment.getSearchPagePath(), searchFragment.searchText);
                    // A first page replaces the list; later pages are appended to it.
                    specialAdapter.clearData();
                }
                final ArrayList<AlbumSong> items = searchResult.getCategories();
                if (items.size() == 0) {
                    if (pageNo == 1) {
                        showNoResultView();
                    } else {
                        // An empty later page ends paging: it is marked loaded so isAllLoaded
                        // stops further loads, and a no-more-data footer is shown.
                        searchResult.setLoaded(true);
                        emptyTipText.setText(com.zaltatro.common.R.string.no_more_data);
                        addEmptyTipFooter();
                        getSpecialAdapter().notifyDataSetChanged();
                        showResultView();
                    }
                } else {
                    specialAdapter.addData(items);
                    getSpecialAdapter().notifyDataSetChanged();
                    System.out.println("sPage == " + pageNo);
                    if (pageNo == 1) {
                        // Pages hold 20 items here. With total 45, page 1 gets a load-more footer;
                        // page 2 checks 45 > 40 and keeps it; page 3 checks 45 > 60 and gets the
                        // playing-bar footer instead.
                        if (searchResult.getTotal() > 20) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            addPlayingBarFooter();
                        }
                        // On a new first page the exposure tracker is reset, the correction view
                        // hidden and the list scrolled back to the top.
                        scrollTracker.reset();
                        bindCorrection(null);
                        resultListView.setSelectionFromTop(0, 0);
                        if (pageLoader != null) {
                            notifyKeywordRefreshed();
                        }
                    } else if (searchResult.getTotal() > pageNo * 20) {
                        addLoadMoreFooter();
                        hideLoadMoreProgress();
                    } else {
                        addPlayingBarFooter();
                    }

                    showResultView();
                }

                // Runs for empty pages too; the callback applies counts to this page's items only,
                // then redraws the whole adapter.
                specialDataManager.clearCache();
                specialDataManager.loadBillPlayCounts(items,
                        new PlayCountCache.Callback() {
                            @Override
                            public void onComplete() {
                                specialDataManager.applyBillPlayCounts(items);
                                specialAdapter.notifyDataSetChanged();
                            }
                        });


                searchFragment.showSearchResultView();
            }
        });
    }

    private void onSearchFailed() {
        if (DebugLog.enabled) {
            DebugLog.log("search", "网络搜索歌单失败");
        }
        // Undoing the increment makes the next load or retry ask for the same page again; a failed
        // load of page 3 puts pageNo back to 2.
        pageNo--;
        searchFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRefreshView();
                searchFragment.showSearchResultView();
            }
        });
    }

    @Override
    protected void loadNextPage() {
        super.loadNextPage();
    }

    @Override
    public void retrySearch() {
        // Set before the base retry so bindListView sees it when page 1 comes back.
        pendingRefresh = true;
        super.retrySearch();
    }

    @Override
    protected boolean isAllLoaded() {
        // Before any response this is false, so loading is not blocked.
        if (searchResult != null) {
            return searchResult.isLoaded();
        }
        return false;
    }

    @Override
    protected void showNoResultView() {
        // When the container already has children and isSpecialType is false, the result view
        // stays in place of the empty view.
        if (getContainerChildCount() > 0 && !isSpecialType()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    private boolean isSpecialType() {
        // True only when a result exists and its page value equals 145.
        return searchResult != null && searchResult.getPage() == 145;
    }

    @Override
    protected void onItemClicked(ListView l, View v, int position, long id) {
        super.onItemClicked(l, v, position, id);
        if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
            searchFragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkError(searchFragment.getContext());
            return;
        }

        // Subtracting the header count turns a list position into an adapter index; with one
        // header, position 3 maps to index 2. The bounds check ignores taps on headers and
        // footers.
        final int pos = position - resultListView.getHeaderViewsCount();
        if (pos >= 0 && pos < specialAdapter.getDatas().size()) {
            AlbumSong song = specialAdapter.getDatas().get(pos);
            if (song == null)
                return;
            Bundle bundle = new Bundle();
            // The detail screen gets AlbumSong getters under these keys: getSourceType as list_id,
            // getAddTime as list_user_id, getFileSize as play_count, getPrivilege as collect_count
            // and getDisplayName as global_collection_id.
            bundle.putInt("activity_index_key", 19);
            bundle.putString("title_key", song.getSongName());
            bundle.putInt("list_id", song.getSourceType());
            bundle.putString("playlist_name", song.getSongName());
            bundle.putInt("source_type", 3);
            bundle.putString("source_net_detail", "search");
            bundle.putLong("list_user_id", song.getAddTime());
            bundle.putInt("list_type", 2);
            // specialid is sent only for items whose isDownloadable is false.
            if (!song.isDownloadable()) {
                bundle.putInt("specialid", song.getSongId());
            }
            bundle.putBoolean("from_discovery", true);
            bundle.putBoolean("statis_from_search_key", true);
            // The long value is narrowed to int, so values beyond the int range wrap.
            bundle.putInt("play_count", (int) song.getFileSize());
            bundle.putInt("collect_count", song.getPrivilege());
            bundle.putString("global_collection_id", song.getDisplayName());
            // This writes into the host fragment's own arguments, not the bundle for the detail
            // screen.
            searchFragment.getArguments().putString("key_custom_identifier", getPageTitle() + "/歌单");
            searchFragment.startFragment(SpecialDetailFragment.class, bundle);

            // Two click traces are sent; pos is reported zero-based as one field and one-based in
            // svar2 and ivar1.
            RequestItem requestItem = new RequestItem(KGApplication.getContext(), EasyTraceEvent.SEARCH_RESULT_CLICK,
                    searchFragment.getSourcePath() + "/歌单/" + song.getSongName(), String.valueOf(song.getSongId()), String.valueOf(pos), song.getDisplayName());
            requestItem.setSvar2(String.valueOf(pos + 1));
            requestItem.setKw(searchFragment.searchText);
            requestItem.setSongName(song.getSongName());
            SearchTraceReporter.traceEvent(requestItem);
            SearchTraceReporter.traceEvent(new RequestItem(searchFragment.getContext(),EasyTraceEvent.SEARCH_PLAYLIST_CLICK)
                    .setListId(song.getDisplayName())
                    .setSource(searchFragment.getSearchPagePath() + "/歌单")
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(pos + 1)));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollTracker != null) {
            scrollTracker.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollTracker != null) {
            scrollTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void releasePage() {
        if (scrollTracker != null) {
            // Only the tracker is cancelled here; the adapter and the cache are left as they are.
            scrollTracker.cancel();
        }
    }

    @Override
    protected void onRecommendOnNoResult() {
        // Same test as showNoResultView, but the else branch calls the base showNoResultView
        // directly, bypassing this class's override.
        if (getContainerChildCount() > 0 && !isSpecialType()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    @Override
    protected int getLoadingType() {
        return 104;
    }

    @Override
    protected int getLayoutId() {
        return com.zaltatro.android.remix.R.layout.cd0;
    }

    @Override
    protected int getListViewId() {
        return com.zaltatro.android.remix.R.id.dnc;
    }

    @Override
    public int getTabId() {
        return 4;
    }

    @Override
    protected int getNoResultViewId() {
        return com.zaltatro.android.remix.R.id.dnh;
    }

    @Override
    protected int getLoadingViewId() {
        return com.zaltatro.android.remix.R.id.dne;
    }

    @Override
    protected int getRefreshViewId() {
        return com.zaltatro.android.remix.R.id.lub;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_playlist;
    }

    @Override
    protected int getNoResultTipViewId() {
        return com.zaltatro.android.remix.R.id.dnd;
    }

    @Override
    public boolean shouldShowCorrection() {
        // Correction is never shown for this tab, which matches bindCorrection hiding its view.
        return false;
    }

    @Override
    protected boolean isOnlineRequired() {
        return true;
    }
}
