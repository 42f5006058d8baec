/*
 * Shows album search results as one page of a search screen, where two sort buttons and a filter
 * toggle together select one of four result types (0–3) held in currentTabType. A search runs
 * requestAlbumPage, which fetches one page through AlbumSearchRequest and drops the result if a
 * newer request has started. It then posts success or failure handling to the UI thread, where the
 * result is cached per type, pushed into the SingerAlbumAdapter, and given footers. Each type
 * keeps its own SearchPageState in pageStates, so switching back to a visited type re-shows its
 * cached albums, while unvisited or failed types are fetched again through loadSortTab. Album
 * clicks send trace events and open AlbumDetailFragment.
 */
package com.zaltatro.android.netmusic.search;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.adapter.SingerAlbumAdapter;
import com.zaltatro.android.netmusic.search.cache.SearchCache;
import com.zaltatro.android.netmusic.search.entity.SearchPageState;
import com.zaltatro.android.netmusic.search.exposure.AlbumExposureCollector;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.button.StateFactory;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.SingerDetail;
import com.zaltatro.framework.netmusic.base.AlbumSearchRequest;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;

import java.util.ArrayList;

public class SearchAlbumDelegate extends AbstractSearchResultPage
        implements View.OnClickListener, AlbumExposureCollector.SwitchListener {
    /**
     * Built in initViews around the list and the adapter, so it is null before that, which is why
     * the scroll callbacks check it; its sort type follows currentTabType on every switch and on
     * every successful load.
     */
    private AlbumExposureCollector exposureCollector;
    private KGCommonButton firstTabButton;
    private KGCommonButton secondTabButton;
    /**
     * Header area that holds both sort buttons and the filter toggle; isSwitchOn reports whether
     * it is visible, and the no-result paths hide it when container content is shown instead.
     */
    private View contentView4;

    // 0/2 belong to the first tab button, 1/3 to the second; 2 and 3 are used while the filter toggle is on
    private int currentTabType = 0;

    /**
     * Keyed by currentTabType (0–3); each entry holds the last page number loaded, the albums
     * gathered so far, and a status of 1 (success) or -1 (failure); resetState replaces the whole
     * map.
     */
    private SparseArray<SearchPageState> pageStates = new SparseArray<SearchPageState>();

    /**
     * Latest fetched or switched-to result; bindListView, showContentIfNeeded and getRetryCount
     * all read it, so switchTab replaces it when it shows a cached type.
     */
    private SingerDetail searchResult;
    private FrameLayout frameContainer;
    private SingerAlbumAdapter albumAdapter;

    @Override
    protected AbstractKGAdapter getAdapter() {
        return getAlbumAdapter();
    }

    public SearchAlbumDelegate(SearchMainFragment searchMainFragment, OnSearchCountListener onSearchCountListener) {
        super(searchMainFragment, onSearchCountListener);
    }

    @Override
    protected int getLoadingType() {
        return 103;
    }

    @Override
    protected int getSubTabType() {
        return searchFragment.getTabIndex(3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cbm;
    }

    @Override
    protected int getListViewId() {
        return R.id.bz;
    }

    @Override
    public int getTabId() {
        return 6;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.ci;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ce;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.lub;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_album;
    }

    @Override
    protected int getNoResultTipViewId() {
        return R.id.ca;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Views are looked up only once, so a repeated initViews reuses the same header and
        // container.
        if (null == this.contentView4) {
            this.contentView4 = headerView.findViewById(R.id.lw3);
        }
        if (frameContainer == null) {
            frameContainer = (FrameLayout) contentView.findViewById(R.id.lt1);
        }
        this.contentView4.setVisibility(View.VISIBLE);

        // A fresh adapter is made on each init, and the exposure collector below is rebuilt around
        // the same instance so both see the same data.
        albumAdapter = new SingerAlbumAdapter(searchFragment, null);
        setAdapter(albumAdapter);

        initFilterViews();
        exposureCollector = new AlbumExposureCollector(resultListView, albumAdapter, "");
        exposureCollector.setListener(this);
    }

    private void initFilterViews() {
        firstTabButton = (KGCommonButton) this.contentView4
                .findViewById(R.id.kn_);
        secondTabButton = (KGCommonButton) this.contentView4
                .findViewById(R.id.kna);
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);

        filterToggleView = (KGSlideMenuSkinLayout) this.contentView4
                .findViewById(R.id.knb);
        filterToggleView.setSpecialPagePaletteEnable(true);
        filterToggleView.setUseAlphaBg(false);
        filterToggleView.setSkinEnable(true);
        // The toggle starts off, matching currentTabType 0, which resetState also restores.
        filterToggleView.setChecked(false);
        filterToggleView.refreshState();
        filterToggleView.setOnClickListener(this);
    }

    @Override
    public void refreshCorrectionTip() {
        super.refreshCorrectionTip();
        // filterToggleView is assigned only in initFilterViews, so it is null until initViews has
        // run.
        if (filterToggleView != null) {
            filterToggleView.updateSkin();
        }
    }

    protected SingerAlbumAdapter getAlbumAdapter() {
        return albumAdapter;
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    public void bindCorrection(AuthorInfo2 correctionInfo) {
        // hasCorrection becomes true only for non-null info with a non-empty correction tip, and
        // only then are the correction fields copied.
        if (correctionInfo != null) {
            if (!TextUtils.isEmpty(correctionInfo.getCorrectionTip())) {
                hasCorrection = true;
                applyResultData(correctionInfo);
            } else {
                hasCorrection = false;
            }
        } else {
            hasCorrection = false;
        }
    }

    @Override
    public boolean shouldShowCorrection() {
        return hasCorrection;
    }

    /**
     * Invalid or null info returns early and leaves the previous correction fields untouched.
     */
    private void applyResultData(AuthorInfo2 authorInfo2) {
        if (authorInfo2 == null) {
            return;
        }

        if (!authorInfo2.isValid()) {
            return;
        }

        // A forced correction is stored as 1 and any other as 0.
        correctionForce = authorInfo2.isForceCorrection() ? 1 : 0;
        correctionType = authorInfo2.getCorrectionType();
        correctedKeyword = authorInfo2.getCorrectionTip();
    }

    @Override
    public void resetPageState() {
        // The buttons are refreshed before the base reset, from whatever currentTabType holds at
        // that moment.
        updateTabButtons();
        super.resetPageState();
    }//--------------------------------主动搜索----------------------------------------

    @Override
    protected <T> void onSearch(int requestTag, String keyWord, T t) {
        super.onSearch(requestTag, keyWord, t);
        if (albumAdapter != null)
            albumAdapter.setKeyword(keyWord);

        if (!searchRequest.correctedWithoutKeyword) {
            searchRequest = new SearchCache();
        }

        requestAlbumPage(requestTag, getCurrentPage());
    }

    /**
     * An unvisited type yields 0, which requestAlbumPage turns into page 1.
     */
    private int getCurrentPage() {
        SearchPageState searchPageState = pageStates.get(currentTabType);
        return searchPageState != null ? searchPageState.getPage() : 0;
    }

    /**
     * 主动搜索 方法
     *
     * @param requestTag
     * @param curPageNum
     */
    private void requestAlbumPage(int requestTag, int curPageNum) {
        // The base-class pageNo is set to 1 on every call; the page actually requested is
        // curPageNum.
        this.pageNo = 1;

        // Stored pages count from 0 for "nothing loaded", so one is added to get the 1-based page
        // to request.
        curPageNum = curPageNum + 1;

        // Only the first page logs a new search and raises the search flag; load-more requests
        // skip both.
        if (curPageNum == 1) {
            logSearch("41010");
            setSearchFlag(true);
        }

        EasyTraceEntity easyTraceEntity = new EasyTraceEntity();
        easyTraceEntity.setType(EasyTraceEntity.TYPE_SEARCH);
        easyTraceEntity.setSearchMode(searchFragment.searchMode);
        //关键字
        String keyWord = searchFragment.searchText;
        // The request returns its result directly, and only the UI work is posted to the UI thread
        // later; the path is the source path plus "/" plus the keyword, and the current type
        // selects which result type the server returns.
        SingerDetail searchResult = new AlbumSearchRequest(searchFragment.getContext())
                .search(keyWord, curPageNum, searchFragment.getSongSourceDelegate().getSourcePath() + "/" + keyWord,
                        !searchRequest.correctedWithoutKeyword, currentTabType);

        // A result is kept only if requestTag still equals completedCount; otherwise a newer
        // search has started and this result is dropped before it touches any state.
        synchronized (searchLock) {
            if (requestTag == completedCount) {
            } else {
                return;
            }
        }
        searchFragment.hasEmptyKeyword = false;

        this.searchResult = searchResult;
        // Target logging happens once per search, on page 1.
        if (curPageNum == 1) {
            logTarget("", searchResult);
        }
        //数据是否加载成功
        if (this.searchResult.isSuccess()) {
            this.searchResult.setTotal(this.searchResult.getTotal());
            easyTraceEntity.setSuccess(true);
            easyTraceEntity.setHasResult(this.searchResult.getAlbums().size() > 0);
            //更新数据
            if (!searchFragment.hasEmptyKeyword) {
                // Success hands the page number on so that the UI step can tell a fresh list from
                // an appended page.
                onRequestSuccess(curPageNum);
            }else {
                cancelLoadInfo();
            }

        } else {
            easyTraceEntity.setSuccess(false);
            if (!searchFragment.hasEmptyKeyword) {
                onRequestFailed(curPageNum);//显示提示界面
            }else {
                cancelLoadInfo();
            }

        }

        // KPI, search-type and easy-trace reports go out only for page 1 of type 0, so load-more
        // pages and the other types do not report a second time.
        if (curPageNum == 1) {
            if (currentTabType == 0) {
                StatisticsManager.postEvent(new KpiPageEvent(searchFragment.getContext(), "3"));

                DataCollector.getSearchCollector().setSearchType(SearchTypeEnum.SEARCH_STYPE_ALBUM,true);

                easyTraceEntity.setTimestamp(this.searchResult.getTimestamp());//请求接口返回的时间戳

                easyTraceEntity.setSearchEntry(SearchTraceTask.describeSearchType(this.getSearchSource()));

                reportTrace(easyTraceEntity);
            }
        }

        // Reached on both success and failure; a stale result returns earlier and leaves this flag
        // as it was.
        this.setLoadingMore(false);
    }

    @Override
    public void setFirstLoad(boolean firstLoad) {
        super.setFirstLoad(firstLoad);
        resetState();
    }

    /**
     * The first result for a type is stored as is; later pages append their albums to the stored
     * list and advance the page, e.g. page 1 with 20 albums and then page 2 with 15 leave 35
     * stored at page 2.
     */
    private void cachePage(SingerDetail result, int currentPage) {

        SearchPageState searchPageState = pageStates.get(currentTabType);

        if (searchPageState == null) {
            searchPageState = new SearchPageState();
            searchPageState.setPage(currentPage);
            searchPageState.setResult(result);
            // Status -1 makes switchTab fetch this type again instead of showing it from the
            // cache.
            searchPageState.setStatus(result.isSuccess() ? 1 : -1);
        } else {
            searchPageState.setPage(currentPage);
            SingerDetail curDetail = searchPageState.getResult();
            if (curDetail == null) {
                curDetail = new SingerDetail();
            }

            ArrayList<SingerAlbum> tempList = curDetail.getAlbums();
            // A missing or empty stored list is replaced by a new list before appending.
            if (null == tempList || tempList.size() == 0) {
                tempList = new ArrayList<SingerAlbum>();
            }

            if (result.getAlbums() != null && result.getAlbums().size() > 0) {
                tempList.addAll(result.getAlbums());
            }
            curDetail.setAlbums(tempList);
            searchPageState.setStatus(result.isSuccess() ? 1 : -1);
        }

        if (DebugLog.enabled) {
            DebugLog.debug("", "update page is: " + pageNo + " type:" + currentTabType);
        }
        // Putting the entry back is needed for an entry created above; for an existing entry it
        // stores the same object again.
        pageStates.put(currentTabType, searchPageState);
    }

    private void resetState() {
        // A new map is made rather than cleared, so no state from earlier searches survives.
        pageStates = new SparseArray<SearchPageState>();
        currentTabType = 0;
        if (filterToggleView != null) {
            filterToggleView.setChecked(false);
            filterToggleView.refreshState();
        }
    }


    /**
     * A failure sends a trace with no keywords; a success picks one of three forms, depending on
     * whether the search was auto-corrected and whether the server sent correction info.
     */
    private void reportSearchTrace(final AuthorInfo2 fuzzyInfo, final boolean searchState) {
        //当前fragment是否要销毁
        if (!searchFragment.isAlive()) {
            return;
        }

        if (!searchState) {
            SearchTraceTask searchTask = new SearchTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT, "", "", getSearchSource(), "", true);
            SearchTraceReporter.traceEvent(searchTask);
            return;
        }

        String keyword = searchFragment.searchText;
        // This branch handles searches that did not come from an auto-correction: no corrected
        // keyword is stored, or the correctedWithoutKeyword flag is off.
        if (TextUtils.isEmpty(searchRequest.correctedKeyword) || (!searchRequest.correctedWithoutKeyword)) {//不是自动校正过来的

            SearchTraceTask searchTask;
            if (fuzzyInfo == null || TextUtils.isEmpty(fuzzyInfo.getCorrectionTip())) {
                searchTask = new SearchTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT,
                        "", keyword, getSearchSource(), "", true);
            } else {
                // A forced correction reports the typed keyword first and the correction second
                // and stores the correction; a suggestion reports them the other way round and
                // stores the typed keyword.
                if (fuzzyInfo.isForceCorrection()) {
                    searchTask = new SearchTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT,
                            "" + keyword, fuzzyInfo.getCorrectionTip(), getSearchSource(), "", true);

                    searchRequest.correctedKeyword = fuzzyInfo.getCorrectionTip();
                } else {
                    searchTask = new SearchTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT,
                            "" + fuzzyInfo.getCorrectionTip(), keyword, getSearchSource(), "", true);

                    searchRequest.correctedKeyword = keyword;
                }
            }
            SearchTraceReporter.traceEvent(searchTask);
        } else {//同上一次搜索
            // An auto-corrected search reports the stored corrected keyword with source 7, sets
            // source 7 on the page, and then clears both correction fields so the next search is
            // reported normally.
            SearchTraceTask searchTask = new SearchTraceTask(searchFragment.getContext(), EasyTraceEvent.SEARCH_RESULT,
                    searchRequest.correctedKeyword, keyword, 7, "", true);//用户关键词，校正后的关键词，汇总的subIndex，
            SearchTraceReporter.traceEvent(searchTask);
            setSearchSource(7);
            searchRequest.correctedKeyword = "";
            searchRequest.correctedWithoutKeyword = false;

        }
    }

    /**
     * 请求成功
     */
    private void onRequestSuccess(final int curPageNum) {
        if (DebugLog.enabled) {
            DebugLog.info("search", "网络搜索Album成功");
        }
        // All view work runs on the UI thread in this order: trace, cache the page, reset footers,
        // update exposure, fill the adapter, set footers and views, and report exposure.
        searchFragment.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                reportSearchTrace(searchResult.getOwner(), true);

                showContentIfNeeded();
                // The page is cached before the list is filled, so pageStates and isAllLoaded
                // already count the page being shown.
                cachePage(searchResult, curPageNum);

                // Existing footers are removed first; bindListView or the empty-tip branch then
                // adds the right one.
                removeFooters();
                exposureCollector.setSortType(currentTabType);
                // Page 1 replaces the adapter contents, and later pages append to them.
                if (curPageNum == 1) {
                    albumAdapter.clearData();
                    if (currentTabType == 0) {
                        // The exposure source is set only when a new type-0 search begins.
                        exposureCollector.setSource(searchFragment.getSearchPagePath(), searchFragment.searchText);
                    }
                }
                ArrayList<SingerAlbum> result = searchResult.getAlbums();


                System.out.println("result.size() == " + result.size());
                // An empty page 1 means no results at all, while an empty later page only means
                // the list has ended, so the albums already shown stay and a "no more data" footer
                // is added.
                if (result.size() == 0) {//没有更多数据（未搜索到结果）

                    if (curPageNum == 1) {
                        showNoResultView();
                    } else {
                        emptyTipText.setText(com.zaltatro.common.R.string.no_more_data);
                        addEmptyTipFooter();
                        getAlbumAdapter().notifyDataSetChanged();
                        showResultView();
                    }
                } else {
                    albumAdapter.addData(result);
                    getAlbumAdapter().notifyDataSetChanged();
                    System.out.println("sPage == " + curPageNum);
                    bindListView(curPageNum);
                    showResultView();
                    // pageLoader may be null, so the keyword refresh is only signalled when it is
                    // set.
                    if (pageLoader != null) {
                        notifyKeywordRefreshed();
                    }
                }

                exposureCollector.reportExposure();

                searchFragment.showSearchResultView();
            }

        });
    }


    /**
     * The header is shown only once a result with an album list exists.
     */
    public void showContentIfNeeded() {
        if (searchResult != null && searchResult.getAlbums() != null) {
            contentView4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (exposureCollector != null) exposureCollector.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (exposureCollector != null) exposureCollector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * With total 45: page 1 has 45 > 20, so a load-more footer with progress is added; page 2 has
     * 45 > 40, so a load-more footer without progress; page 3 has 45 > 60 false, so the
     * playing-bar footer ends the list.
     */
    public void bindListView(int curPageNum) {
        if (curPageNum == 1) {
            if (searchResult.getTotal() > 20) {
                addLoadMoreFooter();
                showLoadMoreProgress();
            } else {
                addPlayingBarFooter();
            }
            // Only page 1 refreshes the correction state and scrolls the list back to the top.
            bindCorrection(searchResult.getOwner());
            resultListView.setSelectionFromTop(0, 0);
        } else {
            if (searchResult.getTotal() > 20 * curPageNum) {//还有未加载的页
                addLoadMoreFooter();
                hideLoadMoreProgress();
            } else {
                addPlayingBarFooter();
            }
        }
    }
    /**
     * The toggle moves the current type to its pair, 0↔2 or 1↔3; the two checks never both fire,
     * because switchTab only moves within a pair.
     */
    private void clearListViews() {

        // The state before the flip is kept so the trace can report which way the toggle went.
        boolean isOpen = filterToggleView.isChecked();
        filterToggleView.setChecked(!isOpen);
        filterToggleView.refreshState();
        SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceKeys.CA)
                .setCustom("", searchFragment.searchText)
                .setFo(searchFragment.getSearchPagePath())
                .setSvar1(!isOpen ? "" : ""));

        if (currentTabType == 0
                || currentTabType == 2) {
            if (filterToggleView.isChecked()) {
                switchTab(2);
            } else {
                switchTab(0);
            }
        }
        if (currentTabType == 1
                || currentTabType == 3) {
            if (filterToggleView.isChecked()) {
                switchTab(3);
            } else {
                switchTab(1);
            }
        }
    }


    /**
     * 请求失败
     */
    private void onRequestFailed(final int curPageNum) {
        if (DebugLog.enabled) {
            DebugLog.info("search", "");
        }
        // On failure the UI thread reports a failure trace, drops footers and shows the refresh
        // view, which also clears the list.
        searchFragment.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                reportSearchTrace(null, false);

                removeFooters();

                showRefreshView();

                searchFragment.showSearchResultView();
            }
        });
    }

    @Override
    public void retrySearch() {
        if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
            searchFragment.showToast(R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(searchFragment.getContext());
            return;
        }
        int curPage = getCurrentPage();
        // The current type's cached state is dropped so the retry starts again from page 1.
        if (curPage > 0) {
            pageStates.remove(currentTabType);

        }
        resetPage();
        if (DebugLog.enabled) {
            DebugLog.debug("", "getSubTabIndex = " + getSubTabType() + "showInnerLoadingView");
        }
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.VISIBLE);
        }

        // The list is emptied before the new request so the old results are not shown under the
        // loading view.
        albumAdapter.clearData();
        albumAdapter.notifyDataSetChanged();

        hideRefreshView();
        hideNoResultView();

        onRetrySearch();
    }

    /*************************************************** extends method *****************************************************/
    @Override
    protected boolean isAllLoaded() {
        SearchPageState searchPageState = pageStates.get(currentTabType);
        if (searchPageState == null || searchPageState.getResult() == null) {
            return false;
        }
        return searchPageState.getResult().getTotal() <= searchPageState.getPage() * 20;
    }

    @Override
    protected boolean isOnlineRequired() {
        return true;
    }

    @Override
    protected void onItemClicked(ListView l, View v, int position, long id) {
        super.onItemClicked(l, v, position, id);

        // Header rows are subtracted, e.g. one header and position 3 give album index 2 and
        // reported rank 3; footer rows fall outside the bounds check and are ignored.
        int wantedPos = position - resultListView.getHeaderViewsCount();

        if (wantedPos >= 0 && wantedPos < albumAdapter.getDatas().size()) {
            SingerAlbum series = albumAdapter.getDatas().get(wantedPos);
            if (series == null) {
                return;
            }
            StatisticsEvent statisticsEvent = new EasyTraceTask(searchFragment.getContext(),EasyTraceEvent.SEARCH_ALBUM_CLICK)
                    .setSource(searchFragment.getSearchPagePath()+"")
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(series.getAlbumId()));
            statisticsEvent.setIvarr2(String.valueOf(wantedPos+1));
            statisticsEvent.setSvar1(getTabSvar1());
            statisticsEvent.setSvar2(getTabSvar2());
            SearchTraceReporter.traceEvent(statisticsEvent);

            EasyTraceTask EasyTraceTask = new EasyTraceTask(searchFragment.getContext(),EasyTraceEvent.SEARCH_RESULT_CLICK);
            EasyTraceTask.setSvar1(String.valueOf(wantedPos+1));
            EasyTraceTask.setSvar2(series.getAlbumName());
            EasyTraceTask.setKeyword(searchFragment.searchText);
            EasyTraceTask.setIvar1(String.valueOf(series.getAlbumId()));
            EasyTraceTask.setIvar3(getTabSvar2());
            EasyTraceTask.setIvarr2(getTabSvar1());
            SearchTraceReporter.traceEvent(EasyTraceTask);

            // Detail arguments come from the clicked album; the album id is cast to int, and the
            // current type is passed as search_album_tab_type.
            Bundle arguments = new Bundle();
            arguments.putString("apm_from_page_source", "search");
            arguments.putInt("albumid", (int) series.getAlbumId());
            arguments.putString("time", series.getPublishTime());
            arguments.putString("singer", series.getSingerName());
            arguments.putString("description", series.getIntro());
            arguments.putString("imageurl",
                    DisplayUtils.getSizedImageUrl(searchFragment.getContext(), series.getImgUrl(), 1, true));
            arguments.putString("mTitle", series.getAlbumName());
            arguments.putString("mTitleClass", series.getAlbumName());
            arguments.putInt("singerid", series.getSingerId());
            arguments.putBoolean("statis_from_search_key", true);
            arguments.putInt("search_album_tab_type", currentTabType);
            arguments.putInt("album_charge", series.getCharge());
            arguments.putInt("album_count", series.getSongCount());
            // This writes into the search fragment's own arguments, not into the bundle passed to
            // the detail page.
            searchFragment.getArguments().putString("key_custom_identifier", getPageTitle());
            searchFragment.startFragment(AlbumDetailFragment.class, arguments);
        }
    }

    @Override
    public void onClick(View v) {

        // Any error from click collection is swallowed so the click itself is always handled.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        // Each sort button picks its plain type, or its filtered type when the toggle is on, e.g.
        // the second button with the toggle on selects type 3; the toggle itself flips within the
        // current pair.
        int id = v.getId();
        switch (id) {
            case R.id.kn_:
                if (filterToggleView.isChecked()) {
                    switchTab(2);
                    break;
                }
                switchTab(0);
                break;
            case R.id.kna:
                if (filterToggleView.isChecked()) {
                    switchTab(3);
                    break;
                }
                switchTab(1);
                break;
            case R.id.knb:
                clearListViews();
                break;
        }
    }

    private void switchTab(int switchTabType) {
        // Re-selecting the current type does nothing.
        if (currentTabType == switchTabType) {
            return;
        }
        exposureCollector.setSortType(switchTabType);
        currentTabType = switchTabType;
        updateTabButtons();

        // A type never visited or last failed is fetched again; a cached type with albums is shown
        // from memory; a cached empty result shows the no-result view.
        SearchPageState searchPageState = pageStates.get(switchTabType);
        //null 没有访问过, -1 没有结果
        if (searchPageState == null || searchPageState.getStatus() == -1) {
            removeFooters();
            loadSortTab();
            return;
        }

        final SingerDetail result = searchPageState.getResult();
        if (result != null && result.getAlbums() != null && result.getAlbums().size() != 0) {
            // The adapter refill is posted to the list view, while the footers and result view
            // below change right away.
            resultListView.post(new Runnable() {//清除原来的
                @Override
                public void run() {
                    albumAdapter.clearData();
                    albumAdapter.addData(result.getAlbums());
                    albumAdapter.notifyDataSetChanged();
                }
            });
            // searchResult is switched so that later footer, header and no-result checks use this
            // type's data.
            searchResult = result;
            showResultView();
            // isAllLoaded reads the entry for currentTabType, which already equals the type being
            // shown.
            if (!isAllLoaded()) {
                removeFooters();
                addLoadMoreFooter();
            } else {
                removeFooters();
                addPlayingBarFooter();
            }
        } else {
            removeFooters();
            showNoResultView();
        }

    }

    @Override
    protected void showNoResultTips(String noResultTips) {
        if (DebugLog.enabled) {
            DebugLog.debug("", "getSubTabIndex = " + getSubTabType() + "showNoResultView noResultTips = " + noResultTips);
        }
        if (correctionView != null) {
            // The correction view is hidden only when this page's sub tab is the one currently
            // selected.
            if (getSubTabType() == searchFragment.currentTabIndex2) {
                correctionView.setVisibility(View.GONE);
            }
        }

        noResultView.setVisibility(View.VISIBLE);
        noResultTipText.setVisibility(View.VISIBLE);
        noResultTipText.setText(noResultTips);
        // contentShown is cleared because the list is empty while the tip is showing.
        contentShown = false;

        albumAdapter.clearData();
        albumAdapter.notifyDataSetChanged();

        hideInnerLoadingView();
        hideRefreshView();
    }

    @Override
    protected void onRecommendOnNoResult() {
        // When the container already has children and getRetryCount is false, the header is hidden
        // and the container content is shown instead of the no-result view.
        if (getContainerChildCount() > 0 && !getRetryCount()) {
            contentView4.setVisibility(View.GONE);
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    @Override
    protected void showNoResultView() {
        // Same decision as onRecommendOnNoResult, so both ways into a no-result state act alike.
        if (getContainerChildCount() > 0 && !getRetryCount()) {
            contentView4.setVisibility(View.GONE);
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    private boolean getRetryCount() {
        // True only when the latest result reports page 145.
        return searchResult != null && searchResult.getPage() == 145;
    }

    @Override
    protected void showRefreshView() {
        // Types 1 and 3 move the container down by 50dp; types 0 and 2 use no top margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
        if (currentTabType == 1
                || currentTabType == 3) {
            layoutParams.topMargin = DisplayUtils.dip2px(50.0F);
        } else {
            layoutParams.topMargin = 0;
        }
        refreshView.setVisibility(View.VISIBLE);
        contentShown = false;
        hideInnerLoadingView();
        hideNoResultView();

        albumAdapter.clearData();
        albumAdapter.notifyDataSetChanged();

        // The list is cleared and failLoadInfo is called, so the refresh view never shows stale
        // albums.
        failLoadInfo();
    }

    private void loadSortTab() {
        // Unlike retrySearch, a failed check also shows the refresh view, so the newly selected
        // type does not keep showing the previous type's list.
        if (!DisplayUtils.isNetworkAvailable(searchFragment.getContext())) {
            showRefreshView();
            searchFragment.showToast(R.string.c2a);
            return;
        }

        if (!EnvManager.isOnline()) {
            showRefreshView();
            DisplayUtils.showOfflineTip(searchFragment.getContext());
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("", "getSubTabIndex = " + getSubTabType() + "showInnerLoadingView");
        }
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.VISIBLE);
        }
        albumAdapter.clearData();
        albumAdapter.notifyDataSetChanged();

        hideRefreshView();
        hideNoResultView();
        // The new type has no cached state, so after the page reset onRetrySearch requests page 1.
        resetPage();
        onRetrySearch();
    }

    private void updateTabButtons() {
        // The first button is selected for types 0 and 2, the second for types 1 and 3, so the
        // toggle never changes which button looks selected.
        firstTabButton.setButtonState(currentTabType == 0
                || currentTabType == 2 ? selectedButtonState : normalButtonState);
        secondTabButton.setButtonState(currentTabType == 1
                || currentTabType == 3 ? selectedButtonState : normalButtonState);
        firstTabButton.setSelected(currentTabType == 0
                || currentTabType == 2);
        secondTabButton.setSelected(currentTabType == 1
                || currentTabType == 3);
    }

    private String getTabSvar1() {
        if (!isSwitchOn())
            return "";
        switch (currentTabType) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
        }
        return "";
    }

    private String getTabSvar2() {
        if (!isSwitchOn())
            return "";
        switch (currentTabType) {
            case 0:
                return "";
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
        }
        return "";
    }

    @Override
    public boolean isSwitchOn() {
        // True only after initViews has found the header and while it is visible.
        return contentView4 != null && contentView4.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the skin's widget color at 10% alpha on a rounded rectangle, with headline text color,
     * and follows the current skin when the drawable is created.
     */
    AbsButtonState solidButtonState = new AbsButtonState() {
        @Override
        protected Drawable createDrawable() {

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(SkinColorUtils.applyAlpha(getSkinColor(SkinColorType.COMMON_WIDGET), 0.1f));
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.o0));

            return bg;
        }

        @Override
        protected int getTextColor() {
            return getSkinColor(SkinColorType.HEADLINE_TEXT);
        }
    };

    /**
     * Selected buttons wrap the solid state, while normal buttons have none; both are used by
     * updateTabButtons.
     */
    private AbsButtonState selectedButtonState = StateFactory.create(solidButtonState, null, 5, 0, true);
    private AbsButtonState normalButtonState = StateFactory.create(null, 9, 5, 0, true);
    /**
     * Assigned in initFilterViews; the clicks, the cache reset and the refresh tip all read its
     * checked state.
     */
    private KGSlideMenuSkinLayout filterToggleView;
}
