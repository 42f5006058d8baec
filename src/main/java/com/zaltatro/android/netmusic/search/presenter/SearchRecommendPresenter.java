/*
 * Builds the recommended-search screen. It loads recommendation items from a local cache that
 * expires after three days, or from the network, and groups them into tabs by their order value.
 * Each tab is shown as one pager page inside an outer scrollable layout. loadRecommend must run
 * before setupTabs, because setupTabs reads the titles and groups that loading fills. Pages are
 * built lazily: setupPages creates empty containers, and switchTab adds a list to a page the first
 * time that page is chosen. The selected tab index drives exposure reporting through the shared
 * statistics helper, decides which list the outer layout scrolls, and works with the scroll offset
 * to set the tab bar's transparency.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.adapter.RankingAdapter;
import com.zaltatro.android.netmusic.search.exposure.SpecialExposureCollector;
import com.zaltatro.android.netmusic.search.protocol.SearchMvLoader;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.host.SearchMainView;
import com.zaltatro.android.netmusic.search.widget.SearchRecommendTabView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SearchRecommendDao;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * @desc: 搜索推荐页P类
 */
public class SearchRecommendPresenter implements View.OnTouchListener, RankingAdapter.OnItemClickListener,
        ViewPager.OnPageChangeListener, SwipeViewPage.SwipeListener, ScrollableHelper.ScrollableContainer {

    /**
     * Static, so it is shared by every instance and outlives the presenter; switchTab writes the
     * selected tab's title here.
     */
    public static String currentTabName = "";
    /**
     * Static; within this class only onItemClick writes it, and it always writes an empty string.
     */
    public static String lastKeyword = "";
    private SearchMainFragment fragment;
    private SearchMainView searchView;
    /**
     * Holds one list per tab and lines up by index with tabTitles. groupByTab appends to both
     * together, and nothing in this class removes from either.
     */
    private ArrayList<ArrayList<RequestParams>> groupedItems = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<RankingAdapter> pageAdapters = new ArrayList<>();
    private ArrayList<SpecialExposureCollector> statisticsHelpers = new ArrayList<>();
    private RecommendPagerAdapter pagerAdapter;
    private SpecialExposureCollector statisticsHelper;
    /**
     * Indexed by tab. An entry stays null until switchTab first builds that page.
     */
    private View[] pageViews;
    /**
     * Holds one container per tab, created up front so the pager always has a view for every
     * position. A container's tag marks whether its list has already been added.
     */
    private FrameLayout[] pageContainers;
    /**
     * Is -1 until the first switchTab. getScrollableView indexes pageViews with it, so a tab must
     * be selected first.
     */
    private int selectedTab = -1;
    /**
     * Once at least one tab exists, this makes the rest of setupTabs run only one time.
     */
    private boolean tabsInitialized = false;
    /**
     * Holds the last resting offset saved from onRealStop. scheduleStatistics reuses it when it
     * reports after a tab change.
     */
    private int scrollPosition;
    /**
     * Holds the latest offset from the outer layout's scroll callback. List exposure is reported
     * only while this value is above zero.
     */
    private int currentScrollY;
    /**
     * Is true for a custom skin whose title bar is not opaque. In that case the tab bar background
     * stays hidden except at the maximum scroll offset.
     */
    private boolean transparentTitle;

    /**
     * One listener is shared by every page list, so the cached first and last positions belong to
     * whichever list scrolled most recently.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int firstVisible, lastVisible, childCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reports only when a list comes to rest while the outer layout is scrolled away from
            // 0. It uses the positions captured by the latest onScrolled.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && currentScrollY > 0) {
                statisticsHelper.reportScrolledItems(firstVisible, lastVisible);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            childCount = layoutManager.getChildCount();
            // Positions are refreshed only for linear layouts; any other manager keeps the
            // previous values. Every list built by createPageView is linear.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Keeps the tab strip, its swipe tab view and the pager on the same index, then builds and
     * reports the page. If the pager's selection callback also calls switchTab, that second call
     * stops at the selectedTab check.
     */
    private final SwipeTabView.OnTabSelectedListener tabSelectListener = new SwipeTabView.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int index) {
            searchView.getScrollTabView().setCurrentItem(index);
            searchView.getScrollTabView().getSwipeTabView().setCurrentItem(index);
            searchView.getViewPage().setCurrentItem(index);
            switchTab(index);
            fragment.onPageHidden2();
        }
    };

    public SearchRecommendPresenter(SearchMainFragment fragment, SearchMainView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
        statisticsHelper = new SpecialExposureCollector(searchView);
        // onSkinChanged recomputes this same value after a skin change.
        transparentTitle = SkinUtils.isCustomSkin() && !PreferenceManager2.getInstance().isTitleBarOpaque();
    }

    /**
     * On a cache miss, the request's return value is grouped right away on the calling thread. On
     * a cache hit, the cached items are shown and the background request's return value is not
     * used here.
     */
    public void loadRecommend() {
        ArrayList<RequestParams> cache = getCachedRecommend();
        if (cache == null || cache.size() == 0) {
            ArrayList<RequestParams> recommendSearchKeys = SearchMvLoader.requestRecommend(1, true);
            if (recommendSearchKeys != null && recommendSearchKeys.size() > 0) {
                groupByTab(recommendSearchKeys);
            }
        } else {
            groupByTab(cache);
            //拉取新数据并将其保存到缓存
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SearchMvLoader.requestRecommend(1, true);
                }
            });
        }
    }

    /**
     * A zero timestamp, or one older than three days, counts as expired: the table is cleared and
     * null is returned. For example, a timestamp from four days ago gives 345,600,000 ms, which is
     * more than 259,200,000 ms, so the cache is dropped.
     */
    private ArrayList<RequestParams> getCachedRecommend() {
        long cacheTime = SettingPreferences.getInstance().getSearchRecommendDataCacheTime();
        if (System.currentTimeMillis() - cacheTime
                > TimeUnit.DAYS.toMillis(3) || cacheTime == 0) {
            // 过期了，删除数据
            SearchRecommendDao.clearAll();

            if (DebugLog.enabled) {
                DebugLog.log("MainSearchHistoryManager", "推荐 过期");
            }
            return null;
        } else {
            return SearchRecommendDao.loadAll();
        }
    }

    /**
     * With no tabs, this hides the pager and tab strip, locks the outer scroll and turns
     * refreshing off, and it does this on every call. With tabs, the setup below runs only on the
     * first such call.
     */
    public void setupTabs() {
        if (DebugLog.enabled) {
            DebugLog.log(getClass().getName(), "create_1");
        }
        ArrayList<String> tabs = new ArrayList<>(tabTitles);
        if (tabs.size() == 0) {
            searchView.getViewPage().setVisibility(View.GONE);
            searchView.getScrollTabView().setVisibility(View.GONE);
            searchView.getScrollableLayout().setDisableScroll(true);
            searchView.setRefreshing(false);
            return;
        } else {
            if (tabsInitialized) {
                return;
            }
            tabsInitialized = true;
        }
        searchView.setRefreshing(true);
        searchView.getViewPage().setVisibility(View.VISIBLE);
        searchView.getScrollTabView().setVisibility(View.VISIBLE);
        searchView.getScrollableLayout().setDisableScroll(false);
        searchView.getScrollTabView().setCustomTabView(createTabView());
        searchView.getScrollTabView().getSwipeTabView().setTabArray(tabs);
        searchView.getScrollTabView().setTabLength(tabs.size());
        searchView.getScrollTabView().getSwipeTabView().setOnTabSelectedListener(tabSelectListener);
        searchView.getScrollTabView().getSwipeTabView().refreshTabs();
        // The tab bar starts fully transparent for a see-through title and fully opaque otherwise;
        // updateTitleAlpha changes it later as the layout scrolls. mutate() lets the alpha change
        // apply to this drawable alone instead of to shared drawable state.
        if (transparentTitle) {
            searchView.getScrollTabView().getBackground().mutate().setAlpha(0);
        } else {
            searchView.getScrollTabView().getBackground().mutate().setAlpha(255);
        }
        // The adapter and pager listeners are created once; later calls would reuse them.
        if (pagerAdapter == null) {
            pagerAdapter = new RecommendPagerAdapter();
            searchView.getViewPage().setOnPageChangeListener(this);
            searchView.getViewPage().setSwipeListener(this);
            searchView.getViewPage().setOffscreenPageLimit(tabs.size());
            searchView.getViewPage().setAdapter(pagerAdapter);
        }
        // Must run before notifyDataSetChanged, because getCount reads pageContainers and
        // setupPages allocates that array.
        setupPages(tabs);
        pagerAdapter.notifyDataSetChanged();
        // Makes the outer layout ask this presenter for its inner scrollable view, which
        // getScrollableView supplies as the selected page's list.
        searchView.getScrollableLayout().getHelper().setCurrentScrollableContainer(this);
        searchView.getScrollableLayout().setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public boolean canExceedMinY(int curY, int minY, int maxY, float[]
                    velocityYHolder) {
                return false;
            }

            @Override
            public void onRealStop(int curY, int minY) {
                if (DebugLog.enabled) {
                    DebugLog.log("xyz_DEBUG", "onRealStop:curY:" + curY + " minY:" + minY);
                }
                // A stop at the maximum offset is neither saved nor reported, so scrollPosition
                // keeps its earlier value.
                if (curY < searchView.getScrollableLayout().getMaxY()) {
                    saveScrollPosition(curY);
                }
            }
        });
        searchView.getScrollableLayout().setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int curY, int maxY, int moveY) {
                if (DebugLog.enabled) {
                    DebugLog.log("xyz_DEBUG", "onScroll:" + curY + " maxY:" + maxY + " moveY:" + moveY);
                }

                //隐藏键盘
                if (fragment.getContext().getCurrentFocus() != null && fragment.getContext().getCurrentFocus().getWindowToken() != null) {
                    fragment.onPageHidden2();
                }

                //加载
                if (curY >= maxY - searchView.getOverlayHeight()) {
                    searchView.setLoading(false);
                }

                // Stored before updateTitleAlpha runs, because that method compares this value
                // with the maximum.
                currentScrollY = curY;
                updateTitleAlpha();
            }

            @Override
            public void onAction(MotionEvent e, int downX, int downY, int currentY) {
                if (fragment.getContext().getCurrentFocus() != null && fragment.getContext().getCurrentFocus().getWindowToken() != null) {
                    fragment.onPageHidden2();
                }
            }
        });
        if (DebugLog.enabled) {
            DebugLog.log(getClass().getName(), "create_2");
        }
    }

    /**
     * Acts only when the title is transparent. The bar is opaque exactly at the maximum offset and
     * transparent at any other offset, so with maxY 600 a curY of 599 stays transparent.
     */
    public void updateTitleAlpha() {
        if (transparentTitle) {
            if (currentScrollY == searchView.getScrollableLayout().getMaxY()) {
                searchView.getScrollTabView().getBackground().mutate().setAlpha(255);
            } else {
                searchView.getScrollTabView().getBackground().mutate().setAlpha(0);
            }
        }
    }

    private SwipeMonitorLayoutTabView createTabView() {
        SearchRecommendTabView tabView = new SearchRecommendTabView(fragment.getContext());
        tabView.setId(R.id.dt6);
        tabView.setAutoSetBg(false);
        tabView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tabView.setBackgroundColor(Color.TRANSPARENT);
        return tabView;
    }

    /**
     * Needs both tab titles and grouped items. The arrays are sized from groupedItems, which
     * replaces any pages built before. Because groupByTab fills titles and groups together, their
     * counts match.
     */
    private void setupPages(ArrayList<String> tabs) {
        if (tabs == null || tabs.size() == 0 || groupedItems == null || groupedItems.size() == 0) {
            return;
        }
        pageAdapters.clear();
        statisticsHelpers.clear();
        ArrayList<ArrayList<RequestParams>> items = new ArrayList<>(groupedItems);
        pageViews = new View[items.size()];
        pageContainers = new FrameLayout[items.size()];
        for (int i = 0; i < items.size(); i++) {
            pageContainers[i] = new FrameLayout(fragment.getContext());
        }
        // Builds page 0 at once. It also reports tab 0, unless tab 0 is already the selected tab.
        switchTab(0);
        searchView.getScrollTabView().setCurrentItem(0);
        searchView.getScrollTabView().getSwipeTabView().setCurrentItem(0);
    }

    /**
     * Builds a vertical list for one tab, backed by its own RankingAdapter over that tab's items,
     * with this presenter passed in as both callbacks. The adapter is recorded so that
     * notifyPageAdapters can refresh it after a skin change.
     */
    private KgDataRecylerView createPageView(final int index, ArrayList<ArrayList<RequestParams>> items) {
        KgDataRecylerView recyclerView = new KgDataRecylerView(fragment.getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RankingAdapter rankingAdapter = new RankingAdapter(fragment, items.get(index), this, this);
        recyclerView.setAdapter(rankingAdapter);
        pageAdapters.add(rankingAdapter);
        return recyclerView;
    }

    public void notifyPageAdapters() {
        if (pageAdapters == null || pageAdapters.size() == 0) {
            return;
        }
        for (RankingAdapter adapter : pageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only forgets the adapters. The lists keep using them, so later notifyPageAdapters calls no
     * longer reach pages that already exist.
     */
    public void clearPageAdapters() {
        if (pageAdapters != null && pageAdapters.size() > 0) {
            pageAdapters.clear();
        }
    }

    /**
     * Reports exposure for offset y against the scroll range, then stores y for the delayed report
     * in scheduleStatistics.
     */
    public void saveScrollPosition(int y) {
        if (statisticsHelper != null) {
            statisticsHelper.reportVisibleItems(y, searchView.getScrollRange());
        }
        scrollPosition = y;
    }

    @Override
    public View getScrollableView() {
        return pageViews[selectedTab];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        searchView.getScrollTabView().getSwipeTabView().onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Only moves the strip and the pager. Page building and reporting are left to switchTab.
     */
    public void selectTab(int index, boolean smoothScroll) {
        searchView.getScrollTabView().setCurrentItem(index);
        searchView.getScrollTabView().getSwipeTabView().setCurrentItem(index);
        searchView.getViewPage().setCurrentItem(index);
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
    }

    /**
     * Builds the page's list on the first visit even when index is already selected. Only when the
     * tab changes does it record the tab name, trace it outside audiobook mode, point the
     * statistics helper at that tab's items and schedule a delayed exposure report.
     */
    private void switchTab(int index) {
        FrameLayout page = pageContainers[index];
        if (page.getTag() == null) {
            KgDataRecylerView recyclerView = createPageView(index, new ArrayList<ArrayList<RequestParams>>(groupedItems));
            pageViews[index] = recyclerView;
            page.addView(pageViews[index], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setTag(true);
        }
        if (selectedTab == index) {
            return;
        }
        currentTabName = tabTitles.get(index);
        if (!searchView.isAudiobookMode()) {
            SearchTraceReporter.traceEvent(new EasyTraceTask(TraceEvents.SEARCH_RECOMMEND_TAB).setSvar1(currentTabName));
        }
        selectedTab = index;
        statisticsHelper.setData(groupedItems.get(index), currentTabName);
        scheduleStatistics();
    }

    /**
     * The report runs 700 ms later on the layout's handler and reads scrollPosition as it is at
     * that moment, not when it was scheduled.
     */
    public void scheduleStatistics() {
        searchView.getScrollableLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                statisticsHelper.reportVisibleItems(scrollPosition, searchView.getScrollRange());
            }
        }, 700);
    }

    @Override
    public boolean canSwipeLeft() {
        // Blocks a left swipe with no tabs or on the first tab; canSwipeRight always allows a
        // right swipe.
        return tabTitles != null && tabTitles.size() > 0 && selectedTab > 0;
    }

    /**
     * Always returns false, so the touch is forwarded to the view but never consumed.
     */
    public boolean dispatchTouch(View view, MotionEvent event) {
        searchView.onViewTouched(view, event);
        return false;
    }

    @Override
    public void onItemClick(int position, RequestParams item) {
        if (item == null) {
            return;
        }
        lastKeyword = "";//排行榜则将历史关键字置空
        searchView.onItemSelected(position, item);
    }

    /**
     * For each i from 0 to size-1, this collects the items whose order equals i, so any order
     * outside that range is dropped. For example, five items with orders 0, 0, 2, 2, 7 make two
     * tabs; order 7 is never reached because i stops at 4. Each tab's title is the region of its
     * first item in input order, taken before sorting.
     */
    private void groupByTab(ArrayList<RequestParams> params) {
        if (params == null || params.size() == 0) {
            return;
        }

        Comparator<RequestParams> comparator = new Comparator<RequestParams>() {

            @Override
            public int compare(RequestParams o1, RequestParams o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(RequestParams o1, RequestParams o2) {
                // Sorts by category, ascending. Collections.sort is stable, so items with equal
                // categories keep their input order.
                return o1.getCategory() < o2.getCategory() ? -1 : (o1.getCategory() == o2.getCategory() ? 0 : 1);
            }
        };

        for (int i = 0; i < params.size(); i++) {
            ArrayList<RequestParams> items = new ArrayList<>();
            for (int j = 0; j < params.size(); j++) {
                RequestParams item = params.get(j);
                if (item.getOrder() == i) {
                    items.add(item);
                }
            }

            if (items.size() > 0) {
                String region = items.get(0).getRegion();
                tabTitles.add(region);
                Collections.sort(items, comparator);
                groupedItems.add(items);
            }
        }
    }

    public void onSkinChanged() {
        notifyPageAdapters();
        transparentTitle = SkinUtils.isCustomSkin() && !PreferenceManager2.getInstance().isTitleBarOpaque();
        updateTitleAlpha();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean canSwipeRight() {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any failure in touch collection is swallowed, so dispatch always goes ahead.
        try {
            DataCollector.getInstance().collectTouch(v, event);
        } catch (Throwable e) {

        }
        return dispatchTouch(v, event);
    }

    @Override
    public void onSwipeSelect(int position, boolean smoothScroll) {
        try {
            DataCollector.getInstance().collectSwipe(this);
        } catch (Throwable e) {

        }
        selectTab(position, smoothScroll);
    }

    /**
     * Serves the prebuilt containers by position. Each container is both the page view and the
     * page key, so isViewFromObject compares identity.
     */
    class RecommendPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (DebugLog.enabled) {
                DebugLog.log("SearchRecommendPresenter", "destroyItem: position:" + position);
            }

            if (position < 0 || position >= pageContainers.length || pageContainers[position] == null) {
                return;
            }
            container.removeView(pageContainers[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (DebugLog.enabled) {
                DebugLog.log("SearchRecommendPresenter", "instantiateItem: position:" + position);
            }
            // An out-of-range position returns null and adds nothing to the pager.
            if (position < 0 || position >= pageContainers.length) {
                return null;
            }
            container.addView(pageContainers[position]);
            return pageContainers[position];
        }

        @Override
        public int getCount() {
            // Returns 0 until setupPages allocates the containers.
            return pageContainers == null ? 0 : pageContainers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
