/*
 * Shows a paged list of album entries inside a parent tab page, loading each page from
 * AlbumProtocol on an IO thread and applying the result on the main thread. Every load goes
 * through loadAlbums, whose refreshType picks the list indicator, whether the page counter resets,
 * whether old rows are cleared, and whether new rows go at the top or bottom. The isLoading flag
 * and the single requestSubscription are shared between loads, so at most one request is alive.
 * Pull-to-refresh, scrolling to the end, retry and external load requests all feed into
 * loadAlbums, and the adapter, list view and tip helper must already exist before any load runs,
 * which onViewCreated ensures by calling initListView first.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.tabting.TabListView;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.XRecTabListView;
import com.zaltatro.android.app.tabting.recommend.adapter.AlbumListAdapter;
import com.zaltatro.android.app.tabting.recommend.entity.AlbumReturn;
import com.zaltatro.android.app.tabting.recommend.protocol.AlbumProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 383246322)
public class AlbumTabFragment extends BaseTabFrament {
    /**
     * Static, so it lives for the whole process: only the first instance, or one restored from
     * saved state, runs the initial showList in loadFirstPage.
     */
    private static boolean hasInitialized = false;
    private AlbumListAdapter adapter;
    private TextView tipView;
    private EmptyViewHelper tipHelper;
    /**
     * Next page number to request; starts at 1, is reset to 1 by refreshType 0 and is incremented
     * after every successful response, even an empty one.
     */
    protected int page = 1;
    /**
     * Sent with every request; onLoadRequested moves it to the current time before a full reload.
     */
    protected long lastRefreshTime = System.currentTimeMillis();
    /**
     * Passed to AlbumProtocol as is; stays 0 until onLoadRequested sets it to 1, and nothing here
     * resets it.
     */
    protected int requestType = 0;
    private XRecTabListView listView;
    /**
     * Guards loadAlbums against overlapping requests; it is cleared in both callbacks, in
     * onDestroyView and in onLoadRequested.
     */
    private boolean isLoading = false;
    private boolean hasLoadedData = false;
    private Subscription requestSubscription;
    /**
     * Footer view offering more albums, inflated on the first response with no album rows and kept
     * for reuse afterwards.
     */
    private View headerView;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Does nothing when the adapter has no rows or there is no network. The position includes
        // header rows, so the header count is subtracted first: with one header, a tap at list
        // position 3 reads adapter row 2. An item with a topic URL opens it in a web page, and the
        // click is reported whether or not a URL is present.
        public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null || adapter.isEmpty()) {
                return;
            }
            if (!NetworkUtils.checkNetwork(getContext())) {
                return;
            }
            position -= listView.getHeaderViewsCount();
            if (position < adapter.getCount()) {
                AlbumReturn.DataBean.ListBean item = adapter.getItem(position);
                if (item != null) {
                    String topicUrl = item.getTopic_url();
                    if (!StringUtils.isEmpty(topicUrl)) {
                        NavigationUtils.startFelxoWebFragment(AlbumTabFragment.this, "", topicUrl);
                    }
                    StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.ALBUM_ITEM_CLICK).setSvar1(item.getMedia_id() + ""));
                    AlbumListAdapter.reportStatistics("唱片条", item.getMedia_id());
                }
            }
        }

        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            // Click tracking is wrapped so that any failure in the collector can never stop the
            // real click handling below.
            try {
                DataCollector.getInstance()
                        .trackItemClick(adapterView, view, i, l);
            } catch (Throwable throwable) {

            }
            handleItemClick(adapterView, view, i, l);
        }
    };

    public AlbumTabFragment() {
        super();
        this.logTag = "AlbumTabFragment";
        this.tabIndex = TabConfig.indexOfKey("d");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ap0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        loadFirstPage(savedInstanceState);
        loadAlbums(true, 5);
    }

    private void initListView() {
        // $ looks views up in the already inflated layout, so this must run after onCreateView.
        tipView = (TextView) $(R.id.ggv);
        listView = (XRecTabListView) $(android.R.id.list);
        // Hands the parent's scrollable layout to the list, presumably so both can coordinate
        // scrolling; this only happens when the parent is a TingMainFragment.
        if (getParentFragment() instanceof TingMainFragment) {
            listView.setScrollableLayout(((TingMainFragment) getParentFragment()).scrollableLayout);
        }
        setOnScrollListener(null, listView);
        listView.setOnRefreshListener(new TabListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without network a refresh only ends the spinner, and shows the failure view only
                // when there is nothing to display; otherwise it loads the next page with type 2.
                if (!isNetworkAvailable()) {
                    if (adapter.isEmpty()) {
                        showLoadFailure();
                    }
                    listView.finishRefresh();
                    return;
                }
                loadAlbums(false, 2);
            }
        });
        listView.setOnItemClickListener(itemClickListener);
        // createAdapter reuses an existing adapter, so the same data survives a rebuilt view.
        listView.setAdapter(createAdapter());
        tipHelper = new EmptyViewHelper(tipView);
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setAutoPullLoadMore(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Scroll state 0 is idle, so the tab is told it is scrolling for every other
                // state, and exposure is reported once the list settles.
                if (tabChangeListener != null) {
                    tabChangeListener.setScrolling(i != 0);
                }
                if (i == 0) {
                    reportExposure();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int vc, int count) {

                // first + vc >= count means the last item is visible. For example first 10, vc 5,
                // count 15 triggers a load-more, unless one is already running or load-more has
                // been disabled.
                if (first + vc >= count) {
                    if (!listView.isLoadingMore() && listView.canLoadMore()) {
                        loadAlbums(false, 2);
                    }
                }
                if (first == 0) {
                    listView.onScrollIdle();
                }
                if (first + vc >= count) {
                    listView.onReachedEnd();
                }
            }
        });
    }

    private void loadFirstPage(Bundle savedInstanceState) {
        // A restored instance always shows the loading state again; a fresh instance does so only
        // if none has run before in this process.
        if (!hasInitialized || savedInstanceState != null) {
            hasInitialized = true;
            showList();
        }
    }


    /**
     * refreshType values used here: 0 full reload (page reset, spinner), 2 append at the bottom
     * (load-more footer), 4 spinner and insert at the top, 5 initial load, 8 retry, and 1 insert
     * at the top. Types 5 and 8 show the loading state instead of a spinner. Returns early while a
     * request is in flight or once the fragment is no longer alive.
     */
    protected void loadAlbums(final boolean showToastTips, final int refreshType) {
        if (isLoading || !isAlive()) {
            return;
        }
        // With no network nothing is requested; showEmptyState shows the failure view only if the
        // adapter is empty.
        if (!isNetworkAvailable()) {
            showEmptyState();
            return;
        }
        if (refreshType == 0) {
            page = 1;
        }
        if (refreshType == 2) {
            listView.startLoadMore();
        } else if (refreshType == 0 || refreshType == 4) {
            listView.showRefreshing();
        } else {
            this.showList();
        }
        isLoading = true;
        // Cancels any earlier request so its result cannot arrive after this one and be applied
        // twice.
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
        // The fetch runs on the IO scheduler and both callbacks run on the main thread, where the
        // adapter and views may be touched.
        requestSubscription = Observable.just(null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, AlbumReturn>() {

                    @Override
                    public AlbumReturn call(Object o) {
                        return AlbumProtocol.fetchAlbum(page, lastRefreshTime, requestType);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumReturn>() {

                    @Override
                    public void call(AlbumReturn albumReturn) {
                        // Only a non-null response with status 1 counts as success; any other
                        // status is handled like a failed load.
                        if (albumReturn != null && albumReturn.getStatus() == 1) {
                            hasLoadedData = true;
                            boolean hasAlbumData = (albumReturn != null && albumReturn.getData() != null
                                    && !CollectionUtils.isEmpty(albumReturn.getData().getList()));

                            // An empty page disables load-more, shows the no-more footer and adds
                            // the more-albums footer; a page with rows reverses all three.
                            if (!hasAlbumData) {
                                addHeaderView();
                                listView.disableLoadMore();
                                listView.showNoMoreFooter();
                            } else {
                                removeHeaderView();
                                listView.enableLoadMore();
                                listView.hideNoMoreFooter();
                            }

                            // Old rows are cleared only for types 0, 4 and 8 and only when the new
                            // page has rows, so an empty reload keeps what is already shown. Once
                            // cleared the adapter is empty, so filterDuplicates keeps every new
                            // row.
                            if ((refreshType == 8 || refreshType == 0 || refreshType == 4)
                                    && hasAlbumData) {
                                adapter.clearData();
                            }

                            final List<AlbumReturn.DataBean.ListBean> albumList = filterDuplicates(albumReturn);
                            if (refreshType == 1 || refreshType == 4 || refreshType == 8) {
                                adapter.addData(0, albumList);
                            } else {
                                adapter.addData(albumList);
                            }

                            // The tip shows the count after duplicates are removed: 6 fetched rows
                            // with 2 already shown give a tip for 4.
                            if (showToastTips) {
                                if (albumList != null && albumList.size() > 0) {
                                    String s = getResources().getString(R.string.bk0);
                                    tipHelper.showTip(String.format(s, albumList.size()));
                                } else {
                                    tipHelper.showTip(getResources().getString(R.string.bk1));
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view is based on the adapter's total count, not on this
                            // page, so an empty page appended to existing rows hides the empty
                            // state.
                            if (adapter.getCount() <= 0) {
                                showEmpty();
                            } else {
                                hideEmptyState();
                            }
                            page++;
                        } else {
                            if (showToastTips) {
                                ToastUtils.show(getContext(), com.zaltatro.common.R.string.x_rec_weak_network);
                            }
                            showEmptyState();
                        }
                        // Runs after both the success and the failure branch, so the spinner
                        // always stops and later loads are allowed again.
                        isLoading = false;
                        if (listView != null) {
                            listView.finishRefresh();
                        }
                        notifyTabStay(true, 0L);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only type 4 reports the tab stay on error, with false; the success path
                        // always reports true.
                        if (refreshType == 4) {
                            notifyTabStay(false, 0L);
                        }
                        if (listView != null) {
                            listView.finishRefresh();
                        }
                        showEmptyState();
                        isLoading = false;
                    }
                });
    }

    private void removeHeaderView() {
        if (headerView != null) {
            // The footer is added with addBottomView, so it is removed the same way.
            listView.removeBottomView(headerView);
        }

    }

    private void addHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.bkd, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View view) {
                    NavigationUtils.startMoreAlbumPage((AbsFrameworkFragment) AlbumTabFragment.this, (Bundle) null);
                    StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_MORE_CLICK, getSourcePath());
                }

                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable throwable) {

                    }
                    handleClick(view);
                }
            });
        }
        listView.addBottomView(headerView);
    }


    /**
     * Removes from the response's own list every entry whose media id matches a row the adapter
     * already holds, changing that list in place. For example, with ids 7 and 9 shown and ids 5,
     * 7, 8 fetched: 5 is kept, 7 is removed and i is stepped back so that 8, now at the same
     * index, is still checked. The result is 5 and 8. Returns null when the response has no list,
     * and the full list when the adapter is empty.
     */
    private List<AlbumReturn.DataBean.ListBean> filterDuplicates(AlbumReturn albumReturn) {
        if (albumReturn == null || albumReturn.getData() == null || albumReturn.getData().getList() == null) {
            return null;
        }
        List<AlbumReturn.DataBean.ListBean> albumList = albumReturn.getData().getList();
        if (adapter == null || adapter.isEmpty()) {
            return albumList;
        }
        for (int i = 0; i < albumList.size(); i++) {
            AlbumReturn.DataBean.ListBean albumBean = albumList.get(i);
            List<AlbumReturn.DataBean.ListBean> adapterDatas = adapter.getDatas();
            for (AlbumReturn.DataBean.ListBean data : adapterDatas) {
                if (albumBean.getMedia_id() == data.getMedia_id()) {
                    albumList.remove(albumBean);
                    i--;
                    break;
                }
            }
        }
        return albumList;
    }

    /**
     * The three flags are checked independently, so one call can trigger more than one state; each
     * public caller below sets exactly one.
     */
    private void dispatchUiState(boolean hasData, boolean showLoading, boolean loadFail) {
        if (hasData) {
            onDataLoaded();
        }
        if (showLoading) {
            showLoading();
        }
        if (loadFail) {
            showLoadFailure();
        }
    }

    public void showList() {
        dispatchUiState(false, true, false);
    }

    public void showEmptyState() {
        // The failure view is shown only when no rows exist, so a failed load-more leaves the rows
        // already loaded on screen.
        if (adapter.getCount() <= 0) {
            showEndState();
        }
    }

    public void showEndState() {
        dispatchUiState(false, false, true);
    }


    public void hideEmptyState() {
        dispatchUiState(true, false, false);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late response from touching views that no longer exist;
        // isLoading is cleared too, so a recreated view can load again.
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
            requestSubscription = null;
        }
        isLoading = false;
        super.onDestroyView();
    }

    public AlbumListAdapter createAdapter() {
        // Must be called on the main thread; addSkinUpdate registers the adapter for skin changes
        // only when it is first created.
        AppUtils.checkThread();
        if (adapter == null) {
            adapter = new AlbumListAdapter(this);
            addSkinUpdate(adapter);
        }
        return adapter;
    }

    @Override
    public void onSubTabChange(int type, boolean isRefresh) {
        super.onSubTabChange(type, isRefresh);
        // A refreshing change to this tab jumps to the top; setSelection is posted so it runs
        // after pending layout.
        if (isCurrentTab(type) && isRefresh && listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
        if (isCurrentTab(type)) {
            StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_TAB_SHOW);
        }
    }

    private boolean isCurrentTab(int type) {
        // This fragment's tab is the one whose key is "d", the same key used for tabIndex and
        // getPageType.
        return TextUtils.equals(TabConfig.keyAt(type), "d");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_TAB_SHOW);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_TAB_SHOW);
    }

    @Override
    public void setTabPosition(int type, boolean fromStart) {
        if (isCurrentTab(type)) {
            StatisticsReporter.reportEvent(EasyTraceKeys.ALBUM_TAB_CLICK);
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // Besides the base empty view, makes the container's first child visible and sets the
        // empty text to the same string used for the empty-result tip.
        if (contentContainer != null && contentContainer.getChildAt(0) != null) {
            contentContainer.getChildAt(0).setVisibility(View.VISIBLE);
            TextView emptyTextView = (TextView) ViewUtils.findView(contentContainer, R.id.dhz);
            if (emptyTextView != null) {
                emptyTextView.setText(getResources().getString(R.string.bk1));
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRetry() {
        // Retry uses type 8: loading state instead of a spinner, old rows replaced only if rows
        // come back, new rows inserted at the top.
        loadAlbums(false, 8);
    }

    @Override
    protected View getContentView() {
        return listView;
    }

    @Override
    protected void onLoadTimeout() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }



    @Override
    public void onLoadRequested(boolean forceRequest, boolean switchTab, String from, String op, boolean fromListTouch) {
        requestType = 1;
        lastRefreshTime = System.currentTimeMillis();
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
        isLoading = false;
        if (listView != null) {
            listView.finishRefresh();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // smoothScrollBy(0, 0) stops any fling in progress, so the following
                    // setSelection is not overridden by it.
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });
        }
        loadAlbums(true, 0);
    }

    @Override
    public void scrollToTop(boolean top) {
        if (listView != null) {
            if (top) {
                listView.smoothScrollToPosition(0);
            } else {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public int getPageType() {
        return TabConfig.indexOfKey("d");
    }

    @Override
    public boolean isAtTop() {
        return isListAtTop(listView);
    }

    @Override
    public boolean isAtBottom() {
        return isListAtBottom(listView);
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void onTabStateChanged(int currentTabType, int targetType, int scrollTotalHeight) {
        super.onTabStateChanged(currentTabType, targetType, scrollTotalHeight);
        // Tab state 0 resets the list to the top, using the same fling stop and jump as
        // onLoadRequested.
        if (listView != null && currentTabType == 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollBy(0, 0);
                    listView.setSelection(0);
                }
            });
        }
    }

    @Override
    public void onTabReselected() {
    }

    @Override
    protected int getSkeletonLayoutRes() {
        return R.layout.aoz;
    }

    @Override
    public int getSkeletonCount() {
        // Number of skeleton rows shown before data arrives; the base class decides how they are
        // used.
        return 8;
    }

    @Override
    public String getPagePath() {
        return "唱片";
    }
}
