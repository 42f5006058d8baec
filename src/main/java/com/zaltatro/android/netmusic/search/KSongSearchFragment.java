/*
 * Shows paged search results for sung works in a list hosted by a search main fragment. onSearch
 * calls bindListView, which raises pageNo and requests that page. It drops the response if
 * requestId no longer matches completedCount; otherwise it posts either the list rebuild or the
 * failure handling to the UI thread. initViews builds the adapter and then the exposure helper,
 * and scroll events are forwarded to that helper. Row clicks, the row's user-click listener and
 * the popup menu each send a trace event before acting. searchResult keeps the latest accepted
 * response, and isAllLoaded and the no-data check read it.
 */
package com.zaltatro.android.netmusic.search;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.netmusic.search.adapter.KSongSearchAdapter;
import com.zaltatro.android.netmusic.search.exposure.KSongExposureHelper;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.protocol.KSongSearchProtocol;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.search.SearchTypeEnum;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.framework.netmusic.entity.AuthorInfo2;
import com.zaltatro.framework.netmusic.entity.PageResponse;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceEntity;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPageEvent;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import rx.functions.Action1;

import java.util.ArrayList;

public class KSongSearchFragment extends AbstractSearchResultPage {
    /**
     * Latest accepted page response, replaced by each non-outdated request; the posted UI
     * runnable, isAllLoaded and isNoDataState read it.
     */
    private PageResponse searchResult;
    /**
     * Created in initViews after the adapter, so it is null before that; the scroll callbacks
     * check for this.
     */
    private KSongExposureHelper searchHelper;
    private KSongSearchAdapter resultAdapter;
    private View headerContainer;
    /**
     * 动态菜单的回调接口
     */
    private CommentListCallback menuItemListener = new CommentListCallback() {
        @Override
        public void onMenuItemClick(MenuItem item, int position, View v) {
            // The position is the adapter index, and a null item ends the handler before anything
            // is traced.
            PageResponse.FeedItem mData = resultAdapter.getItem(position);
            if (mData == null)
                return;
            // The action is traced before the network and online checks, so it is recorded even
            // when a toast or offline dialog stops it; the index is made 1-based, so the first row
            // is reported as 1.
            reportItemAction(item.getItemId(), position + 1, mData.endTime());
            if (!SystemUtils.isNetworkAvailable(searchFragment.getContext())) {
                searchFragment.showToast(R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                SystemUtils.showOfflineDialog(searchFragment.getContext());
                return;
            }
            int itemId = item.getItemId();
            if (itemId == R.id.cyu) {// 跟唱
                // The source path is the search fragment's own path with the song search page
                // label appended.
                RoomEnterUtil.goRecord(mData.getSongName(), mData.subtitle(), mData.text(), searchFragment.getActivity(),
                        "ktv_ting_search_k_tab_more_dialog_gorecord",
                        SourcePathTracer.create().append(searchFragment.getSourcePath())
                                .append("歌曲搜索页").toString(), 0L, "");
            } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_my_room) {// 个人空间
                // getDuration() supplies the user id here, as it also fills the player id in
                // shareOpus.
                FragmentStartHelper.startUserZone(mData.getDuration());
            } else if (itemId == R.id.czr) {// 分享
                shareOpus(mData);
            }
        }
    };

    /**
     * Only hands both arguments to the base class; views and the adapter are built later in
     * initViews.
     */
    public KSongSearchFragment(SearchMainFragment fragment, OnSearchCountListener listener) {
        super(fragment, listener);
    }

    @Override
    protected int getListViewId() {
        return R.id.ltf;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.ltg;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.lth;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.lub;
    }

    @Override
    protected int getNoResultTipViewId() {
        return R.id.lte;
    }

    @Override
    public int getTabId() {
        return 7;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cbx;
    }

    @Override
    protected int getTabNameResId() {
        return com.zaltatro.common.R.string.kg_search_tab_ksong;
    }

    @Override
    protected int getSubTabType() {
        // Asks the search fragment to map index 6 rather than returning a fixed value.
        return searchFragment.getTabIndex(6);
    }

    @Override
    protected int getLoadingType() {
        return 111;
    }

    @Override
    protected AbstractKGAdapter getAdapter() {
        return getResultAdapter();
    }

    @Override
    protected boolean shouldShowPlayAll() {
        return true;
    }

    @Override
    protected boolean isOnlineRequired() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter gets both listeners, which are field initializers and so already exist when
        // this runs.
        resultAdapter = new KSongSearchAdapter(searchFragment, resultListView, menuItemListener, itemClickListener4);
        setAdapter(resultAdapter);
        bindHeaderView();
        // Built after setAdapter because it takes both the list view and the adapter it watches.
        searchHelper = new KSongExposureHelper(resultListView, resultAdapter, "");

    }

    private void bindHeaderView() {
        headerContainer = contentView.findViewById(R.id.kml);
        // Setting a click listener makes the content view clickable, so taps on empty areas stop
        // here and do not reach views behind it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接管事件
            }
        });
    }


    protected KSongSearchAdapter getResultAdapter() {
        return resultAdapter;
    }

    @Override
    public View getPageView() {
        return contentView;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    @Override
    protected <T> void onSearch(int requestId, String searchText, T entity) {
        // The base class handles the search first, and then the same requestId goes to the
        // blocking load, which later compares it with completedCount.
        super.onSearch(requestId, searchText, entity);
        bindListView(requestId);
    }

    /**
     * This runs the protocol request on the calling thread and blocks until it returns. All view
     * changes are posted through searchFragment. pageNo is raised before the request, so the
     * first page is 1.
     */
    private void bindListView(int requestId) {
        pageNo++;
        // Search logging and the search flag happen only for the first page of a result set.
        if (pageNo == 1) {
            logSearch("47636");
            setSearchFlag(true);
        }
        // Filled in step by step below, but reported only when pageNo is 1.
        final EasyTraceEntity easyTraceEntity = new EasyTraceEntity();
        easyTraceEntity.setType(EasyTraceEntity.TYPE_SEARCH);
        easyTraceEntity.setSearchMode(searchFragment.searchMode);
        PageResponse response = new KSongSearchProtocol().request(searchFragment.searchText, pageNo, getSourceStat());
        int currentRequest;
        // completedCount is read under searchLock because another search can change it while this
        // request was blocking.
        synchronized (searchLock) {
            currentRequest = completedCount;
        }
        // results of an outdated request are dropped
        if (requestId != currentRequest) {
            // An outdated request returns before anything below runs, including the reset of the
            // loading-more flag.
            return;
        }
        // Cleared here, so the two checks below pass unless the flag is set again before they run.
        searchFragment.hasEmptyKeyword = false;
        searchResult = response;
        if (pageNo == 1) logTarget("47636", response);
        if (searchResult.isSuccess()) {
            // When exceedsLoadedCount says the total is not larger, the page is marked as last;
            // isAllLoaded then reports true and the UI adds the playing-bar footer instead of
            // load-more.
            if (!exceedsLoadedCount(searchResult.getTotal()))
                searchResult.setLastPage(true);
            easyTraceEntity.setSuccess(true);
            // hasResult is true only for a non-null, non-empty item list.
            easyTraceEntity.setHasResult(searchResult.getItems() != null && searchResult.getItems().size() > 0);
            if (!searchFragment.hasEmptyKeyword) {
                showResultList();
            }
        } else {
            easyTraceEntity.setSuccess(false);
            if (!searchFragment.hasEmptyKeyword) {
                onLoadFailed();
            }
        }

        if (pageNo == 1) {
            // 统计
            StatisticsManager.send(new KpiPageEvent(searchFragment.getContext(), "7"));
            DataCollector.getSearchTracker().setSearchType(SearchTypeEnum.SEARCH_STYPE_KSONG, true);
            easyTraceEntity.setTraceInfo(response.getTraceInfo());
            easyTraceEntity.setSearchEntry(SearchTraceTask.describeSearchType(getSearchSource()));
            reportTrace(easyTraceEntity);
        }
        // Runs after the UI work is only posted, so the flag can clear before the list is rebuilt.
        setLoadingMore(false);
    }

    private void showResultList() {
        // The runnable reads the searchResult field when it runs, not when it was posted.
        searchFragment.postToUiThread(new Runnable() {
            @Override
            public void run() {
                SearchReportHelper.report(searchFragment, searchResult.getCorrectionInfo(), searchFragment.searchText);

                // Footers are removed first, so each rebuild ends with at most one footer.
                removeFooters();
                // The first page replaces the adapter contents and restarts exposure tracking for
                // the current path and text; later pages append.
                if (pageNo == 1) {
                    resultAdapter.clearData();
                    searchHelper.reset(searchFragment.getSearchPagePath(), searchFragment.searchText);
                }
                ArrayList<PageResponse.FeedItem> intros = searchResult.getItems();
                if (intros != null && intros.size() != 0) {
                    resultAdapter.addData(intros);
                    getResultAdapter().notifyDataSetChanged();
                    System.out.println("sPage == " + pageNo);
                    if (pageNo == 1) {
                        if (!searchResult.isLastPage()) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            searchResult.setLastPage(true);
                            addPlayingBarFooter();
                        }
                        // 滚动到顶部
                        resultListView.setSelectionFromTop(0, 0);
                        showNoResultTips(searchResult.getCorrectionInfo());
                        // The keyword-refresh notice is sent only when a page loader is set.
                        if (pageLoader != null) {
                            notifyKeywordRefreshed();
                        }
                    } else {
                        if (!searchResult.isLastPage()) {
                            addLoadMoreFooter();
                            hideLoadMoreProgress();
                        } else {
                            addPlayingBarFooter();
                        }
                    }
                    // Exposure tracking is updated after the data and the footer are in place.
                    searchHelper.onDataChanged();
                    showResultView();
                } else {
                    // An empty first page goes to the overridden showNoResultView, which can still
                    // keep the result list visible.
                    if (pageNo == 1) {
                        showNoResultView();
                    } else {
                        // An empty later page ends paging, so isAllLoaded reports true from now
                        // on.
                        searchResult.setLastPage(true);
                        getResultAdapter().notifyDataSetChanged();
                        showResultView();
                    }
                }
                // Called in every branch so the host fragment shows its result area.
                searchFragment.showSearchResultView();
            }
        });
    }

    private void onLoadFailed() {
        if (DebugLog.DEBUG) {
            DebugLog.error("search", "网络搜索K歌失败");
        }
        // This undoes the increment from bindListView so the failed page is requested again. For
        // example, if page 3 fails, pageNo drops back to 2, and the next load asks for 3.
        pageNo -= 1;
        // The refresh view is shown on the UI thread so the user can trigger the retry.
        searchFragment.postToUiThread(new Runnable() {

            @Override
            public void run() {
                showRefreshView();
                searchFragment.showSearchResultView();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Base scroll handling runs first; the exposure helper gets events only once initViews has
        // created it.
        super.onScrollStateChanged(view, scrollState);
        if (searchHelper != null)
            searchHelper.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (searchHelper != null)
            searchHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    protected boolean isAllLoaded() {
        // Before any response it returns false, so the list is not treated as fully loaded.
        return searchResult != null ? searchResult.isLastPage() : false;
    }

    @Override
    protected void onItemClicked(ListView l, View v, int position, long id) {
        super.onItemClicked(l, v, position, id);
        // List positions include header rows, so they are shifted to adapter indexes; with one
        // header, position 1 becomes index 0 and is reported as 1.
        int pos = position - resultListView.getHeaderViewsCount();
        if (pos >= 0 && pos < resultAdapter.getDatas().size()) {
            PageResponse.FeedItem mData = resultAdapter.getItem(pos);
            StatisticsEvent event = new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.KSONG_SEARCH_ITEM_CLICK)
                    .setSvar1(mData.subtitle() + "_" + mData.title())
                    .setFo("/搜索/" + searchFragment.getSearchKeyword())
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(mData.endTime()));
            // The click is traced before the network and online checks, like the menu actions.
            SearchTraceReporter.traceEvent(event.setIvarr2(String.valueOf(pos + 1)));
            if (!SystemUtils.isNetworkAvailable(searchFragment.getContext())) {
                searchFragment.showToast(R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                SystemUtils.showOfflineDialog(searchFragment.getContext());
                return;
            }
            // endTime() is passed as the opus id and likes() as the opus hash, matching how
            // shareOpus fills those fields.
            FragmentStartHelper.playOpusWithReport(mData.endTime(), "", 0L, mData.likes(), FragmentStartHelper.PLAY_FROM_MUSIC_SEARCH);
        }
    }

    @Override
    public void bindCorrection(AuthorInfo2 authorInfo2) {
        // hasCorrection depends only on a non-empty keyword; the correction fields are updated
        // only if applySearchTip also finds the info valid.
        if (authorInfo2 != null && !TextUtils.isEmpty(authorInfo2.getKeyword())) {
            hasCorrection = true;
            applySearchTip(authorInfo2);
        } else {
            hasCorrection = false;
        }
    }

    @Override
    public boolean shouldShowCorrection() {
        // Returns the flag set by the last bindCorrection call.
        return hasCorrection;
    }

    /**
     * A null or invalid correction returns without changing the correction state.
     * correctionForce is 1 for a forced correction and 0 otherwise.
     */
    private void applySearchTip(AuthorInfo2 authorInfo2) {
        if (authorInfo2 == null) {
            return;
        }
        if (!authorInfo2.isValid()) {
            return;
        }

        correctionForce = authorInfo2.isForceCorrection() ? 1 : 0;
        // Type and tip are copied together with the force flag, so the three fields always come
        // from the same valid info.
        correctionType = authorInfo2.getCorrectionType();
        correctedKeyword = authorInfo2.getCorrectionTip();
    }

    private void reportItemAction(int itemId, int adapterPosition, long opusId) {
        // The three branches differ only in the label; any other menu id sends no event, and
        // adapterPosition arrives already 1-based.
        if (itemId == R.id.cyu) {// 跟唱
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.KSONG_SEARCH_MENU_CLICK)
                    .setSvar1("跟唱")
                    .setFo(searchFragment.getSearchPagePath())
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(opusId))
                    .setIvarr2(String.valueOf(adapterPosition)));
        } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_my_room) {// 个人空间
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.KSONG_SEARCH_MENU_CLICK)
                    .setSvar1("个人空间")
                    .setFo(searchFragment.getSearchPagePath())
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(opusId))
                    .setIvarr2(String.valueOf(adapterPosition)));
        } else if (itemId == R.id.czr) {// 分享
            SearchTraceReporter.traceEvent(new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.KSONG_SEARCH_MENU_CLICK)
                    .setSvar1("分享")
                    .setFo(searchFragment.getSearchPagePath())
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(opusId))
                    .setIvarr2(String.valueOf(adapterPosition)));
        }
    }

    private void shareOpus(final PageResponse.FeedItem data) {
        // The dialog factory arrives asynchronously through the KTV module; errors from that
        // stream go to the EmptyCallback.
        KtvModuleManager.observeModule("KSongSearchResult#init")
                .subscribe(new Action1<KtvDialogFactory>() {
                    @Override
                    public void call(KtvDialogFactory ktvDialogFactory) {
                        OpusBaseInfo opusBaseInfo = new OpusBaseInfo();
                        // Item accessors map onto opus fields: endTime to opus id, text to song
                        // hash, link to song id, thumbnail to create time, subtitle to opus name
                        // and likes to opus hash.
                        opusBaseInfo.setOpusId(data.endTime());
                        opusBaseInfo.setSongHash(data.text());
                        opusBaseInfo.setSongId(data.link());
                        opusBaseInfo.setCreateTime(data.thumbnail());
                        opusBaseInfo.setOpusName(data.subtitle());
                        opusBaseInfo.setOpusHash(data.likes());
                        opusBaseInfo.setStatus(1);
                        PlayerBase player = new PlayerBase();
                        // The player is built from title as nickname, getDuration as player id and
                        // summary as head image.
                        player.setNickname(data.title());
                        player.setPlayerId(data.getDuration());
                        player.setHeadImg(data.summary());
                        opusBaseInfo.setPlayer(player);

                        // The share initiator comes from the search fragment's page key.
                        Initiator shareInitiator = Initiator.fromPageKey(searchFragment.getPageKey());
                        ktvDialogFactory.getKtvTarget().shareOpus(
                                searchFragment.getActivity(),
                                shareInitiator,
                                -1,
                                opusBaseInfo);
                    }
                }, new EmptyCallback());

    }

    /**
     * 项目点击事件
     */
    private View.OnClickListener itemClickListener4 = new View.OnClickListener() {
        // The clicked view's tag must hold an Integer adapter index; a null or non-Integer tag
        // throws on the cast.
        public void safeFunctionCall(View v) {
            int adapterPosition = (Integer) v.getTag();
            PageResponse.FeedItem mData = resultAdapter.getItem(adapterPosition);
            if (mData == null)
                return;
            StatisticsEvent task = new EasyTraceTask(searchFragment.getContext(), EasyTraceEvent.KSONG_SEARCH_USER_CLICK)
                    .setFo("/搜索/" + searchFragment.getCurrentTabName())
                    .setKw(searchFragment.searchText)
                    .setIvar1(String.valueOf(mData.endTime()));
            // The reported index is 1-based, while getItem above uses the raw index.
            SearchTraceReporter.traceEvent(task.setIvarr2(String.valueOf(adapterPosition + 1)));
            FragmentStartHelper.startUserZone(mData.getDuration());
        }

        @Override
        public void onClick(View v) {
            // click collection must never break the click itself
            try {
                DataCollector.get().onClick(v);
            } catch (Throwable e) {
            }
            // Runs after data collection whether or not that call threw.
            safeFunctionCall(v);
        }
    };

    @Override
    protected void onRecommendOnNoResult() {
        // The result view stays visible when the container already has children and the last
        // response is not in the no-data state.
        if (getContainerChildCount() > 0 && !this.isNoDataState()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    @Override
    protected void showNoResultView() {
        // Same rule as onRecommendOnNoResult, so both paths fall back to the base no-result view
        // only when the container is empty or the response is in the no-data state.
        if (getContainerChildCount() > 0 && !this.isNoDataState()) {
            showResultView();
        } else {
            super.showNoResultView();
        }
    }

    private boolean isNoDataState() {
        // Returns true only when the last response's offset() equals 145; it is false before any
        // response arrives.
        if (this.searchResult != null) {
            if (this.searchResult.offset() == 145) {
                return true;
            }
        }

        return false;
    }
}
