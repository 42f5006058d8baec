/*
 * Base fragment for one tab page of a singer detail screen. It owns a list adapter and its list
 * view, tracks paging state (page number, loading and end flags) and turns list scrolling into
 * load-more calls that subclasses fill in through loadData and loadMore. setSingerFragment must be
 * called before the view is created, because onViewCreated builds the adapter and header with the
 * singer fragment's inflater, and the source path and singer ids are read from it. refreshList
 * resets paging and calls loadData, while onScroll calls loadMore near the end of the data. The
 * show and handle helpers choose between whole-list states and footer or toast feedback by
 * pageNum.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.app.tabting.TabListView;
import com.zaltatro.android.netmusic.delegate.SingerDetailListAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

/**
 * @Description: 歌手详情子页面的基类 只需实现[加载数据] [加载更多]
 */
public class SingerDetailSubFragment extends DelegateFragment
        implements AbsListView.OnScrollListener, ScrollableHelper.ScrollableContainer {
    protected SingerDetailFragment singerFragment;
    protected SingerDetailListAdapter listAdapter;
    protected View footerView;
    protected View footerLoadingView;
    /**
     * Page 1 means first-page feedback (whole-list loading, error or empty view). Higher pages use
     * the footer spinner and toasts instead.
     */
    protected int pageNum = 1;
    /** The tab's total count as the last loaded page reported it. */
    protected int totalCount;
    /**
     * refreshList clears both flags, and onScroll skips loadMore while either one is true.
     */
    protected boolean isLoading = false;
    protected boolean isEnd = false;
    /**
     * Rewritten by isNeedLoadMore on every scroll callback over a ListView.
     */
    protected int firstVisibleItem;
    protected int indicatorView;
    private NetworkChecker networkChecker;
    private int[] locationInWindow = new int[2];// 存储list左上角坐标
    /**
     * Cached screen height in pixels. It stays 0 until getScreenHeight first fills it.
     */
    private int screenHeight;

    /**
     * Returns null here, so refreshList skips clearing and notifying unless a subclass returns a
     * real adapter.
     */
    public AbstractKGAdapter getDataAdapter() {
        return null;
    }

    @Override
    public String getSourcePath() {
        return singerFragment.getSourcePath();
    }

    public long getSingerId() {
        return singerFragment.getSingerId();
    }

    public String getSingerName() {
        return singerFragment.getSingerName();
    }

    public long getSingerUserId() {
        return singerFragment.getSingerUserId();
    }

    // 歌手tab页子页面中的数据加载由子类实现
    protected void loadData() {

    }

    protected void loadMore() {

    }

    public void onRefreshFinished() {

    }

    public String getSourcePathSuffix() {
        return "";
    }

    /**
     * For example, a source path "a/b" with the default empty suffix gives "a/b/".
     */
    public String getFullSourcePath() {
        return getSourcePath() + "/" + getSourcePathSuffix();
    }

    /**
     * The network check comes first, so an offline refresh leaves the shown data and paging state
     * as they were. Only after it passes are the counters reset, the adapter emptied, first-page
     * loading shown and loadData called.
     */
    protected void refreshList() {
        if (!checkNetwork(true)) {
            return;
        }
        pageNum = 1;
        indicatorView = 0;
        isLoading = false;
        isEnd = false;
        if (getDataAdapter() != null) {
            getDataAdapter().clearData();
            getDataAdapter().notifyDataSetChanged();
        }
        showFirstPageLoading();
        loadData();
    }

    public ListView getListView() {
        if (listAdapter != null) {
            return listAdapter.getListView();
        } else {
            return null;
        }
    }

    /**
     * The header's click listener has an empty body; it exists so taps on the header are consumed
     * and not handled as list row clicks.
     */
    protected void initHeaderView() {
        headerView = singerFragment.getLayoutInflater().inflate(R.layout.cfu, null);
        headerTitleView = (TextView) headerView.findViewById(R.id.m31);
        listAdapter.getListView().addHeaderView(headerView);
        headerTitleView.setVisibility(View.GONE);
        // 拦截头部的点击
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private View headerView;
    private TextView headerTitleView;

    public void showContent() {
        if (listAdapter != null) {
            listAdapter.showContent();
        }
    }

    public void showEmptyView() {
        if (listAdapter != null) {
            listAdapter.showEmpty();
        }
    }

    public void showFirstPageLoading() {
        if (listAdapter != null) {
            listAdapter.showLoading();
        }
    }

    public void showFirstPageError() {
        if (listAdapter != null) {
            listAdapter.showError();
        }
    }

    @Override
    public int getThisPage() {
        // The same constant, 25, is returned for every sub page.
        return 25;
    }

    public void onTabChanged(int tabIndex) {

    }

    @Override
    public View getScrollableView() {
        if (listAdapter != null) {
            return listAdapter.getListView();
        }
        return null;
    }

    /**
     * Returns null when there is no adapter yet or when its list is not a TabListView.
     */
    public TabListView getTabListView() {
        if (listAdapter != null && listAdapter.getListView() instanceof TabListView) {
            return (TabListView) listAdapter.getListView();
        }
        return null;
    }

    public void postListRunnable(Runnable r) {
        if (listAdapter != null) {
            listAdapter.post(r);
        }
    }

    /** Scrolls the page's list back to its first row, then runs {@code then} once the list has moved. */
    public void scrollToTop(Runnable then) {
        // setSelection only requests the move, so then is posted to the list's queue to run after
        // it; with no adapter, then runs right away.
        ListView listView = getListView();
        if (listView != null) {
            listView.setSelection(0);
        }
        if (then != null) {
            if (listAdapter != null) {
                postListRunnable(then);
            } else {
                then.run();
            }
        }
    }

    public void setSingerFragment(SingerDetailFragment fragment) {
        this.singerFragment = fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapter();
    }

    /**
     * Builds the adapter and wires its refresh view to refreshList, then adds the header. Errors
     * from click tracking are swallowed, so the retry still runs.
     */
    protected void setupAdapter() {
        listAdapter = new SingerDetailListAdapter(this);
        listAdapter.getRefreshView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onRetryClick(v);
            }

            public void onRetryClick(View v) {
                refreshList();
            }
        });
        initHeaderView();
    }

    public void onPageChanged(int currentPage) {

    }

    public void onDataError(int type, String msg) {

    }

    public void onPageHidden() {

    }

    public void onTabScrolled(int top) {

    }

    public void onTouchScroll(MotionEvent event, int offset, int dy, int totalDy) {

    }

    /** The singer page's header starts scrolling (a tab that follows it hears it here). */
    public void onHeadScrollStart() {

    }

    /** The singer page's header has stopped scrolling. */
    public void onHeadScrollStop() {

    }

    /** The tab pager's scroll state changed (ViewPager's SCROLL_STATE_* values). */
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshSkin() {
        onSkinAllChanged();
    }

    public void onFirstLoad() {

    }

    public void onDataLoaded() {

    }

    /**
     * Needs listAdapter to exist, so it can only follow setupAdapter. The footer spans the full
     * width, its loading area is 60dp tall and starts hidden, and this fragment becomes the list's
     * scroll listener so that onScroll drives paging.
     */
    protected void initFooterView() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bt9, null);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLoadingView = footerView.findViewById(R.id.d10);
        ViewUtils.setSize(footerLoadingView, -1, DisplayUtil.dip2px(getContext(), 60.f));
        listAdapter.getListView().addFooterView(footerView);
        hideFooterLoading();
        listAdapter.getListView().setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The parent hears the scroll position on every callback, even when no load follows.
        singerFragment.onScrollProgress(getTabIndex(), firstVisibleItem);

        if (isNeedLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount, 0)) {
            if (isLoading || isEnd) {
                return;
            }
            // The flags are checked before the network, so an offline toast shows only when a load
            // would really start.
            if (!checkNetwork(true)) {
                return;
            }
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }


    public int getTabIndex() {
        // Reads "singer_tab_key" from the arguments and gives -1 when there are no arguments or no
        // such key.
        return getArguments() != null ? getArguments().getInt("singer_tab_key", -1) : -1;
    }

    // 位置为0时计算实际可见数，否则返回传入的数量
    public int getVisibleCount(int position, int fallbackCount) {
        if (position == 0) {
            // For example, position 3 returns fallbackCount unchanged; only position 0 measures.
            return calcRealVisibleCount();
        }
        return fallbackCount;
    }

    /**
     * 计算列表中实际可见的item数，不固定item高度
     */
    public int calcRealVisibleCount() {
        // Measures only while the list shows its first row and has a height and children. The last
        // child's height serves as the row height. The space is the screen height minus the list's
        // top y in the window, capped at the list's height. For example, screen 1920, list top
        // 400, list height 1400: 1520 is capped to 1400. With 150px rows that is 9 full rows plus
        // a partly shown one, giving 10. A top y of 0 or less yields 0.
        long time = System.currentTimeMillis();
        int realVisibleCount = 0;
        if (getListView() != null && getListView().getFirstVisiblePosition() == 0 &&
                getListView().getHeight() > 0 && getListView().getChildCount() > 0) {
            getListView().getLocationInWindow(locationInWindow);
            View lastView = getListView().getChildAt(getListView().getChildCount() - 1);
            int itemHeight = lastView != null ? lastView.getHeight() : 0;
            if (itemHeight > 0 && locationInWindow[1] > 0) {
                int remainingHeight = getScreenHeight() - locationInWindow[1];
                if (remainingHeight >= getListView().getHeight()) {
                    remainingHeight = getListView().getHeight();
                }

                int count = remainingHeight / itemHeight;
                //计算能显示的总数
                realVisibleCount = remainingHeight > (count * itemHeight) ? count + 1 : count;
            }
        }

        DebugLog.debug("14124",
                "-----------getRealVisibleCount time------ = " +
                        (System.currentTimeMillis() - time) + " realVisibleCount = " + realVisibleCount
        );
        return realVisibleCount;
    }

    private int getScreenHeight() {
        // Reuses the first nonzero height, so the screen is queried at most until one real value
        // is cached.
        if (screenHeight > 0) {
            return screenHeight;
        }
        screenHeight = DisplayUtils.getScreenHeight(getContext());
        return screenHeight;
    }


    // 是否需要加载更多
    protected boolean isNeedLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int preloadOffset) {
        // lastItemPosition counts data rows only, leaving out headers and footers. For example, 1
        // header, 1 footer and 20 rows give 22 items and 20 data rows. Then first 15 plus 6
        // visible makes 21 > 20, so the result is true. With no data rows the result is always
        // false. A positive preloadOffset starts loading that many rows earlier.
        if (view instanceof ListView) {
            this.firstVisibleItem = firstVisibleItem;
            final ListView lv = (ListView) view;
            int lastItemPosition = totalItemCount - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
            if (lastItemPosition > 0 && firstVisibleItem + visibleItemCount > lastItemPosition - preloadOffset) {
                View last = view.getChildAt(view.getChildCount() - 1);
                if (last != null) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean checkNetwork(boolean toast) {
        // The checker is created on first use and reused; toast decides whether the failure is
        // shown to the user.
        if (networkChecker == null) {
            networkChecker = new NetworkChecker();
        }
        return networkChecker.checkNetwork(getContext(), toast);
    }

    protected void showFooterLoading() {
        if (footerLoadingView != null) {
            footerLoadingView.setVisibility(View.VISIBLE);
            // Starts the spinner animation and timer on the child with this id inside the footer
            // loading view.
            LoadingManager.getInstance().startAnimAndTimer(footerLoadingView, R.id.dcl);
        }
    }

    protected void hideFooterLoading() {
        if (footerLoadingView != null) {
            footerLoadingView.setVisibility(View.GONE);
        }
    }

    protected void showLoadingIndicator() {
        if (pageNum == 1) {
            showFirstPageLoading();
        } else {
            showFooterLoading();
        }
    }

    protected void handleLoadError() {
        // The first page swaps the list for the error view, whose refresh click calls refreshList.
        // Later pages keep the loaded rows and toast "load failed".
        if (pageNum == 1) {
            showFirstPageError();
        } else {
            showContent();
            showToast("加载失败");
        }
    }

    protected void handleLoadEmpty() {
        // The first page shows the empty view. Later pages keep the loaded rows and toast "no
        // more".
        if (pageNum == 1) {
            showEmptyView();
        } else {
            showContent();
            showToast("没有更多了");
        }
    }

}
