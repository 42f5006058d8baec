/*
 * Builds and drives the tab pager of the mine page inside a NavigationFragment. updateTabs fills
 * parallel id and title lists, createFragments turns them into fragments (found by tag after a
 * restore, else taken from a per-id cache), and setupViewPager hands them to a
 * SwipeDelegate.PageManager. Page selection, tab-strip taps and outer scroll events from
 * MineTabScrollHelper are routed to the fragment at the current index, while skin, pause,
 * visibility and login changes are passed to the fragments. The musician tab is added or dropped
 * at index 0 when saved account state changes, and the pager data is then rebuilt.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.navigation.cctab.MineCCTabFragment;
import com.zaltatro.android.app.pair.PairEvent;
import com.zaltatro.android.app.tabting.follow.mine.MineMainFragment;
import com.zaltatro.android.app.tabting.x.view.KGXMineSwipeTabViewGroup;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.userinfo.cache.UserInfoHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered with the host's MineTabScrollHelper in attachViews and set as the tab strip's
 * selection listener, so both call back into this object.
 */
public class MineTabController implements MineTabScrollHelper.ScrollCallback, SwipeTabView.OnTabSelectedListener {
    /**
     * Parallel to defaultTabIds: the title at position i belongs to tab id i.
     */
    private static final String[] defaultTabTitles = {"歌单", "K歌", "视频", "评论", "竖屏MV"};
    private FragmentManager childFragmentManager;
    private KGXMineSwipeTabViewGroup tabView;
    private SwipeViewPage viewPager;
    /**
     * Last fractional offset from onPageScrolled; reset to 0 when the scroll state becomes 0, so a
     * non-zero value at selection time means the selection came mid-scroll.
     */
    private float pageOffset;
    private SwipeDelegate.PageManager pagerAdapter;
    /**
     * True when setupTabs got a saved bundle; createFragments then first looks each fragment up by
     * its title tag.
     */
    private boolean hasSavedState;
    private View tabContainer;
    private View rootView;
    private KtvScrollableLayout scrollableLayout;
    // Tab id 5 is the musician tab; it is put in front only when isMusicianTabVisible() holds
    private static final Integer[] defaultTabIds = {0, 1, 2, 3, 4};
    /**
     * Keyed by tab id, so rebuilding the tab list when the musician tab appears or goes reuses the
     * fragment objects already made.
     */
    private Map<Integer, MineTabBaseFragment> fragmentCache = new HashMap();
    /**
     * fragments, tabTitles and tabIds are read by the same page index; tabIds and tabTitles are
     * rebuilt together in updateTabs.
     */
    private ArrayList<MineTabBaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    private List<Integer> tabIds = new ArrayList();
    /**
     * Starts true and is set again on pause or when the mine tab is hidden; reportTabStat clears
     * it only after sending the page-show event, so that event goes out once per showing unless
     * forced.
     */
    private boolean pendingStatReport = true;
    /**
     * Tab id from the last onStop call; -1 means none yet, so the first call counts as a change.
     */
    private int currentTabId = -1;
    private NavigationFragment navigationFragment = null;
    private int headerOffset;

    public MineTabController(NavigationFragment navigationFragment) {
        this.navigationFragment = navigationFragment;
    }

    /**
     * Call after attachViews: createFragments iterates tabTitles, which updateTabs fills there,
     * and setupViewPager looks the pager up in rootView. A non-null bundle marks a restore.
     */
    public void setupTabs(Bundle bundle) {
        boolean restored = false;
        if (bundle != null) {
            restored = true;
        }
        this.hasSavedState = restored;
        createFragments();
        setupViewPager();
    }

    public void attachViews(View view, LinearLayout linearLayout, KtvScrollableLayout ktvScrollableLayout) {
        this.tabContainer = linearLayout;
        this.rootView = view;
        this.scrollableLayout = ktvScrollableLayout;
        addTabView(linearLayout);
        registerWithHost();
    }

    private void registerWithHost() {
        this.navigationFragment.getMineTabDelegate().addListener(this);
    }

    /**
     * The strip is created once and reused; each call adds it to the given layout and rebuilds the
     * tab lists.
     */
    private void addTabView(LinearLayout linearLayout) {
        if (this.tabView == null) {
            this.tabView = new KGXMineSwipeTabViewGroup(getContext());
            this.tabView.setTag("mSwipeTabView");
        }
        this.tabView.setTabSelectedListener(this);
        linearLayout.addView(this.tabView);
        updateTabs();
    }

    public int getTabViewHeight() {
        KGXMineSwipeTabViewGroup swipeTabView = this.tabView;
        return swipeTabView != null ? swipeTabView.getHeight() : 0;
    }

    public void setPageHeight(int height) {
        SwipeViewPage swipeViewPage = this.viewPager;
        // Skips the layout pass when the pager is absent or already this tall.
        if (swipeViewPage == null || height == swipeViewPage.getHeight()) {
            return;
        }
        this.viewPager.getLayoutParams().height = height;
        this.viewPager.requestLayout();
    }

    private void updateTabs() {
        this.tabIds.clear();
        this.tabTitles.clear();
        // The musician tab, when shown, takes index 0 ahead of the five defaults: with it tabIds
        // is [5, 0, 1, 2, 3, 4], without it [0, 1, 2, 3, 4].
        if (isMusicianTabVisible()) {
            this.tabIds.add(5);
            this.tabTitles.add("音乐人");
        }
        this.tabIds.addAll(Arrays.asList(defaultTabIds));
        this.tabTitles.addAll(Arrays.asList(defaultTabTitles));
        this.tabView.setTabArray(this.tabTitles);
    }

    private void createFragments() {
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        arrayList.clear();
        this.childFragmentManager = this.navigationFragment.getChildFragmentManager();
        // Runs over the titles, so it yields no fragments until updateTabs has filled them.
        for (int i = 0; i < this.tabTitles.size(); i++) {
            Fragment fragment = null;
            // An exception while getting one page's fragment is dropped and that page adds
            // nothing, so fragments can then be shorter than tabTitles.
            try {
                // After a restore the fragment manager may already hold the page's fragment under
                // its title tag; reusing it avoids a second instance for the same page.
                if (this.hasSavedState) {
                    fragment = this.childFragmentManager.findFragmentByTag(this.tabTitles.get(i));
                }
                if (fragment instanceof MineTabBaseFragment) {
                    arrayList.add((MineTabBaseFragment) fragment);
                } else {
                    arrayList.add(createFragment(this.tabIds.get(i).intValue()));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private MineTabBaseFragment createFragment(int tabId) {
        MineTabBaseFragment newFragment;
        Bundle bundle = new Bundle();
        MineTabBaseFragment mineTabBaseFragment = this.fragmentCache.get(Integer.valueOf(tabId));
        // A cached fragment is returned with fresh empty arguments instead of being rebuilt.
        if (mineTabBaseFragment != null) {
            mineTabBaseFragment.setArguments(bundle);
            return mineTabBaseFragment;
        }
        if (tabId == 0) {
            // the playlist tab ("歌单", tab type 0): the user's lists, subscribed lists and programs
            newFragment = new MineRadioTabFragment();
        } else if (tabId == 1) {
            newFragment = new MineKtvOpusListTabFragment();
        } else if (tabId == 2) {
            newFragment = new MineVideoTabFragment();
        } else if (tabId == 3) {
            newFragment = new MineUserCommentTabFragment();
        } else if (tabId == 4) {
            newFragment = new MineCCTabFragment();
        } else if (tabId != 5) {
            newFragment = null;
        } else {
            newFragment = new MineMusicianTabFragment();
        }
        if (newFragment != null) {
            newFragment.setArguments(bundle);
            this.fragmentCache.put(Integer.valueOf(tabId), newFragment);
        }
        return newFragment;
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    public void onSkinChanged() {
        Iterator<MineTabBaseFragment> it = this.fragments.iterator();
        while (it.hasNext()) {
            MineTabBaseFragment next = it.next();
            if (next != null && next.isAlive()) {
                next.onSkinChanged();
            }
        }
        KGXMineSwipeTabViewGroup swipeTabView = this.tabView;
        if (swipeTabView != null) {
            swipeTabView.updateSkin();
        }
    }

    private void setupViewPager() {
        // The pager is found in rootView, so attachViews must have run first.
        this.viewPager = (SwipeViewPage) this.rootView.findViewById(R.id.dsl);
        this.viewPager.setBackgroundColor(0);
        this.pagerAdapter = new SwipeDelegate.PageManager(this.navigationFragment.getContext(), this.childFragmentManager);
        // The tab titles are the pages' fragment tags; a page takes the fragment kept under its title.
        this.pagerAdapter.setRestoreState(true);
        // The third argument is the musician tab's index, which indexOfTabId makes 0 both when
        // that tab leads the list and when it is absent.
        this.pagerAdapter.setData(new ArrayList<AbsFrameworkFragment>(this.fragments), this.tabTitles, indexOfTabId(5));
        this.viewPager.setOffscreenPageLimit(this.fragments.size());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.enableSwipe();
        setPageListeners();
    }

    private void setPageListeners() {
        this.viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                MineTabController.this.pageOffset = offset;
                if (MineTabController.this.tabView != null) {
                    MineTabController.this.tabView.onTabScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSettled(int position) {
                MineTabController.this.pagerAdapter.notifyPageSettled(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 clears the offset so a later selection without a drag is not taken as
                // mid-scroll.
                if (state == 0) {
                    MineTabController.this.pageOffset = 0.0f;
                }
            }

            @Override
            public void onPageSelected(int position, boolean flag) {
                // Collector failures are swallowed so they can't stop the selection handling
                // below.
                try {
                    DataCollector.getPageCollector().collect(this);
                } catch (Throwable ignored) {
                }
                handlePageSelected(position, flag);
            }

            public void handlePageSelected(int position, boolean flag) {
                DataCollector.getViewCollector().collect((Object) MineTabController.this.viewPager);
                // A negative position gets only the view collection.
                if (position < 0) {
                    return;
                }
                // Measured once before the loop so every fragment receives the same flag.
                boolean scrolledToTop = MineTabController.this.isScrolledToTop();
                boolean scrolling = false;
                for (int i = 0; i < MineTabController.this.fragments.size(); i++) {
                    MineTabBaseFragment mineTabBaseFragment = MineTabController.this.fragments.get(i);
                    if (mineTabBaseFragment != null) {
                        // Every fragment hears which position was selected, but only the one at
                        // that position gets a true visible hint.
                        mineTabBaseFragment.onTabSelected(position, scrolledToTop);
                        if (i == position) {
                            mineTabBaseFragment.setUserVisibleHint(true);
                        } else {
                            mineTabBaseFragment.setUserVisibleHint(false);
                        }
                    }
                }
                if (MineTabController.this.tabView != null) {
                    KGXMineSwipeTabViewGroup swipeTabView = MineTabController.this.tabView;
                    // A non-zero offset means the change came during a drag; that is passed as the
                    // strip's scrolling flag.
                    if (MineTabController.this.pageOffset != 0.0f) {
                        scrolling = true;
                    }
                    swipeTabView.selectTab(position, scrolling);
                }
                if (MineTabController.this.scrollableLayout != null) {
                    // Points the outer scroll layout at the selected page's fragment, the same
                    // step switchToPage does for programmatic switches.
                    ScrollableHelper.ScrollableContainer scrollableContainer = (ScrollableHelper.ScrollableContainer) MineTabController.this.fragments.get(position);
                    MineTabController.this.scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainer);
                }
                // While the host's selected tab is 2, swiping is turned off after each selection;
                // updateSwipeLock(false) turns it back on.
                if (MineTabController.this.navigationFragment.getSelectedTab() == 2) {
                    MineTabController.this.viewPager.disableSwipe();
                }
                // Forced, so each selection sends a page-show event whenever reportTabStat's
                // host-tab checks pass, even if one already went out.
                MineTabController.this.reportTabStat(true);
            }
        });
        this.viewPager.setPageScrollListener(new SwipeViewPage.PageScrollListener() {
            @Override
            public boolean canSwipeLeft() {
                // Left swipes stop at the first page.
                return MineTabController.this.getCurrentItem() > 0;
            }

            @Override
            public boolean canSwipeRight() {
                // With a host, a right swipe is blocked only on the last page while the host has a
                // menu; with no host it returns false.
                return MineTabController.this.navigationFragment != null
                        && (!MineTabController.this.navigationFragment.hasMenu() || MineTabController.this.getCurrentItem() != MineTabController.this.fragments.size() - 1);
            }
        });
        this.viewPager.setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
            @Override
            public void onSwipeOverEnd() {
                // Over-swiping is passed up to the parent fragment only from the last page.
                if (MineTabController.this.viewPager.getCurrentItem() != MineTabController.this.fragments.size() - 1) {
                    return;
                }
                MineMainFragment parentFragment = (MineMainFragment) MineTabController.this.navigationFragment.getParentFragment();
                if (parentFragment instanceof SwipeViewPage.ParentPageCallback) {
                    ((SwipeViewPage.ParentPageCallback) parentFragment).onSwipeOverEnd();
                }
            }
        });
        // Opens on the musician tab; without it indexOfTabId gives 0, so the first default tab
        // opens instead.
        selectTab(5, false, true);
    }

    private void selectTab(int tabId, boolean smoothScroll, boolean initial) {
        int index = indexOfTabId(tabId);
        // The upper bound matters when fragments ended up shorter than tabIds.
        if (index < 0 || index >= this.fragments.size()) {
            return;
        }
        switchToPage(index, smoothScroll, initial);
    }

    private void switchToPage(int index, boolean smoothScroll, boolean initial) {
        // Pager, adapter and outer scroll container are all moved to the same index so they stay
        // in step.
        this.viewPager.setCurrentPage(index, smoothScroll);
        this.pagerAdapter.setCurrentPage(index);
        if (this.scrollableLayout != null) {
            ScrollableHelper.ScrollableContainer scrollableContainer = this.fragments.get(index);
            this.scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainer);
        }
    }

    /**
     * Linear search; an unknown id returns 0 rather than -1, so callers fall back to the first
     * page. For example, id 5 with no musician tab gives 0, the playlist tab.
     */
    public int indexOfTabId(int tabId) {
        for (int i = 0; i < this.tabIds.size(); i++) {
            if (tabId == this.tabIds.get(i).intValue()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Null before setupViewPager or when the pager index lies outside the fragment list.
     */
    private MineTabBaseFragment getCurrentFragment() {
        SwipeViewPage swipeViewPage = this.viewPager;
        if (swipeViewPage == null) {
            return null;
        }
        int currentItem = swipeViewPage.getCurrentItem();
        if (currentItem < 0 || currentItem >= this.fragments.size()) {
            return null;
        }
        return this.fragments.get(currentItem);
    }

    /**
     * Null until the pager exists; an unknown id yields the first page's fragment, so callers that
     * need a particular tab check its type.
     */
    public MineTabBaseFragment getFragmentForTab(int tabId) {
        if (this.viewPager == null) {
            return null;
        }
        int index = indexOfTabId(tabId);
        if (index >= 0 && index < this.fragments.size()) {
            return this.fragments.get(index);
        }
        return null;
    }

    private int getCurrentPageIndex() {
        return this.viewPager.getCurrentItem();
    }

    @Override
    public void onTabChanged(int index) {
        switchToPage(index, false, false);
        reportTabClick(index);
        Iterator<MineTabBaseFragment> it = this.fragments.iterator();
        while (it.hasNext()) {
            it.next().onTabChanged(index);
        }
    }

    /**
     * When the mine tab isn't showing, the next showing re-sends the page-show event, and unless
     * the first argument is 2 the pager goes back to the first tab. Both arguments are handed to
     * every fragment as offsets.
     */
    public void onVisibilityChanged(int i, int i2) {
        if (this.navigationFragment.isMineTabShowing()) {
            reportTabStat(false);
        } else {
            this.pendingStatReport = true;
            if (i != 2) {
                resetToFirstTab();
            }
        }
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        if (arrayList != null) {
            Iterator<MineTabBaseFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().setOffsets(i, i2);
            }
        }
    }

    private void resetToFirstTab() {
        // The first page is index 0 in both layouts: the musician tab (5) when present, else the
        // playlist tab (0).
        int tabId = hasMusicianTab() ? 5 : 0;
        selectTab(tabId, false, false);
        MineTabBaseFragment fragmentForTab = getFragmentForTab(tabId);
        if (fragmentForTab != null) {
            // Page content, outer scroll layout and tab strip all return to their start.
            fragmentForTab.scrollToTop();
            MineTabScrollHelper mineTabDelegate = this.navigationFragment.getMineTabDelegate();
            if (mineTabDelegate != null) {
                mineTabDelegate.getScrollLayout().scrollTo(0, 0);
            }
            this.tabView.scrollToStart();
        }
    }

    private Context getContext() {
        return this.navigationFragment.getContext();
    }

    /**
     * Sends a pending page-show event, then resumes only the fragment on the current page.
     */
    public void onResumeTabs() {
        if (this.fragments != null) {
            reportTabStat(false);
            for (int i = 0; i < this.fragments.size(); i++) {
                if (i == this.viewPager.getCurrentItem()) {
                    this.fragments.get(i).onFragmentResume();
                }
            }
        }
    }

    public void handleVisibilityChange(boolean active) {
        // Acts only while the top fragment is a MainFragmentContainer; then every fragment gets
        // the active flag.
        if (this.fragments != null && isInMainContainer()) {
            reportTabStat(false);
            Iterator<MineTabBaseFragment> it = this.fragments.iterator();
            while (it.hasNext()) {
                it.next().setActive(active);
            }
        }
    }

    public void onPauseTabs() {
        // Unlike onHostPause, which calls each fragment's own onPause, this calls onFragmentPause;
        // both re-arm the page-show event.
        this.pendingStatReport = true;
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        if (arrayList != null) {
            Iterator<MineTabBaseFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onFragmentPause();
            }
        }
    }

    public void onHostPause() {
        this.pendingStatReport = true;
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        if (arrayList != null) {
            Iterator<MineTabBaseFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onPause();
            }
        }
    }

    protected boolean isInMainContainer() {
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        return (topFragment == null || !(topFragment instanceof MainFragmentContainer)) ? false : true;
    }

    private boolean isScrolledToTop() {
        MineTabScrollHelper mineTabDelegate = this.navigationFragment.getMineTabDelegate();
        if (mineTabDelegate != null) {
            KtvScrollableLayout scrollLayout = mineTabDelegate.getScrollLayout();
            // True while the header shows at all: the lists can't scroll until it is sticked, so
            // the page selected then goes back to its top.
            return scrollLayout.getCurY() < scrollLayout.getMaxY();
        }
        return false;
    }

    /** The title of the tab with the id (an unknown id names the first tab). */
    public String nameOfTab(int tabId) {
        return getTabTitle(indexOfTabId(tabId));
    }

    /** How far the header reaches over the tabs while they scroll as one. */
    public int getHeaderOffset() {
        return headerOffset;
    }

    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    public String getTabTitle(int index) {
        // An out-of-range index gives an empty string; with six tabs, index 6 or -1 gives "".
        return (index < 0 || index > this.tabTitles.size() + (-1)) ? "" : this.tabTitles.get(index);
    }

    private void reportTabStat(boolean force) {
        // Sends only when pending or forced, and only while the host's selected tab is 2 and
        // getTabCount() is 0; otherwise the flag stays set so a later call can send it. The event
        // carries the current page's title as source.
        if (this.pendingStatReport || force) {
            int currentPageIndex = getCurrentPageIndex();
            boolean onMineTab = this.navigationFragment.getSelectedTab() == 2 && this.navigationFragment.getTabCount() == 0;
            if (onMineTab) {
                EasyTraceEvent event = EasyTraceKeys.MINE_TAB_PAGE_SHOW;
                event.setSource(getTabTitle(currentPageIndex));
                StatisticsReporter.report(new EasyTraceTask(event));
                this.pendingStatReport = false;
            }
        }
    }

    public void onEventMainThread(PairEvent pairEvent) {
        // Events without account info are ignored. The four values are written to preferences on
        // an io thread; only after that does the musician tab refresh run on the main thread, and
        // errors are logged.
        if (pairEvent == null || pairEvent.getData() == null || pairEvent.getData().getAccountInfo() == null) {
            return;
        }
        // The emitted empty string only starts the chain; the map returns null and the subscriber
        // ignores it.
        rx.Observable.just("").observeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return saveAccountInfo((String) o);
            }

            public String saveAccountInfo(String str) {
                UserInfoHolder.AccountInfo accountInfo = pairEvent.getData().getAccountInfo();
                PreferenceManager2.getInstance().saveStatus(accountInfo.status);
                PreferenceManager2.getInstance().saveAge(accountInfo.age);
                PreferenceManager2.getInstance().saveCount(accountInfo.count);
                PreferenceManager2.getInstance().saveScore(accountInfo.score);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onSaved((String) o);
            }

            public void onSaved(String str) {
                MineTabController.this.refreshMusicianTab();
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable th) {
                DebugLog.logException(th);
            }
        });
    }

    public static boolean isMusicianTabVisible() {
        // Shown only for a logged-in user whose musician state or musician apply state is 1.
        return UserPrefs.isLogin() && (PreferenceManager2.getInstance().getMusicianState() == 1 || PreferenceManager2.getInstance().getMusicianApplyState() == 1);
    }

    public boolean isMusicianTabStatusChanged() {
        // True when the tab list and the saved state disagree, e.g. tab 5 present after the user
        // has logged out.
        return hasMusicianTab() != isMusicianTabVisible();
    }

    public boolean containsTab(int tabId) {
        Iterator<Integer> it = this.tabIds.iterator();
        while (it.hasNext()) {
            if (tabId == it.next().intValue()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMusicianTab() {
        return containsTab(5);
    }

    private void refreshMusicianTab() {
        // Does nothing unless the musician tab should appear or go. Ids, titles and fragments are
        // rebuilt, with cached fragments reused, and handed to the adapter again.
        if (isMusicianTabStatusChanged()) {
            updateTabs();
            createFragments();
            this.pagerAdapter.setData(new ArrayList<AbsFrameworkFragment>(this.fragments), this.tabTitles, indexOfTabId(5));
            this.viewPager.setOffscreenPageLimit(this.fragments.size());
            MineTabBaseFragment fragmentForTab = getFragmentForTab(5);
            // When the tab was just removed, getFragmentForTab(5) returns the page-0 fragment, the
            // playlist tab, so this type check skips refreshing and selecting it.
            if (fragmentForTab instanceof MineMusicianTabFragment) {
                ((MineMusicianTabFragment) fragmentForTab).refresh(false);
                selectTab(5, false, false);
            }
        }
    }

    public void onReceiveIntent(boolean autoLogin, Intent intent) {
        // The tab list is brought up to date before the fragments hear about the auto-login
        // change.
        refreshMusicianTab();
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        if (arrayList != null) {
            Iterator<MineTabBaseFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onAutoLoginChanged(autoLogin, intent);
            }
        }
    }

    public void onRefreshTabs() {
        refreshMusicianTab();
        ArrayList<MineTabBaseFragment> arrayList = this.fragments;
        if (arrayList != null) {
            Iterator<MineTabBaseFragment> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onTabRefresh();
            }
        }
    }

    @Override
    public void onScroll2(int i, int i2, int i3) {
        // Outer scroll events go only to the fragment on the current page.
        MineTabBaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onScrollChanged(i, i2, i3);
        }
    }

    @Override
    public void onAction2(MotionEvent motionEvent, int i, int i2, int i3) {
        MineTabBaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onTouchScroll(motionEvent, i, i2, i3);
        }
    }

    @Override
    public void onStop(int i, int i2) {
        MineTabBaseFragment currentFragment = getCurrentFragment();
        // Exposure runs only when the first argument differs from the previous call's; the value
        // is stored even when there is no current fragment.
        if (currentFragment != null && this.currentTabId != i) {
            currentFragment.exposeIfVisible(i, i2, this.tabView);
        }
        this.currentTabId = i;
    }

    public void updateSwipeLock(boolean locked) {
        SwipeViewPage swipeViewPage = this.viewPager;
        // Only unlocking acts; passing true leaves swiping as it is.
        if (swipeViewPage != null && !locked) {
            swipeViewPage.enableSwipe();
        }
    }

    private void reportTabClick(int index) {
        MineTabStatistics.reportEventWithValue("分类tab", getTabTitle(index));
    }
}
