package com.zaltatro.ktv.android.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0 of the K-song main page (KtvXMainFragment): the dynamic pages (hot, follow, nearby) side by
 * side as child tabs under its own tab strip. The main page hands its resume, pause and
 * source-type calls on through this page to the child tabs.
 */
public class KtvMainFragment extends KtvSwipeBaseFragment {

    /** The dynamic pages, made by name as the K-song pages open their module's pages. */
    private static final String[] TAB_PAGES = {
            "com.zaltatro.ktv.android.dynamic.DynamicHotFragment",
            "com.zaltatro.ktv.android.dynamic.DynamicFriendsFragment",
            "com.zaltatro.ktv.android.dynamic.DynamicNearbyFragment"};
    private static final String[] TAB_TITLES = {"\u70ed\u95e8", "\u5173\u6ce8", "\u9644\u8fd1"};
    private static final String[] TAB_TAGS = {"KtvMainHot", "KtvMainFriends", "KtvMainNearby"};

    private final KtvSwipeBaseFragment[] tabs = new KtvSwipeBaseFragment[TAB_PAGES.length];
    private final boolean[] redTips = new boolean[TAB_PAGES.length];
    private SwipeTabView tabView;
    private SwipeViewPage pager;
    private SwipeDelegate.PageManager pageManager;
    private int currentTab;
    /** The page was shown once: a later change of source asks it to load again. */
    private boolean kSingFlag;
    private boolean needRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_main_dynamic_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<AbsFrameworkFragment> pages = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < TAB_PAGES.length; i++) {
            Fragment found = getChildFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            KtvSwipeBaseFragment page;
            if (found instanceof KtvSwipeBaseFragment) {
                page = (KtvSwipeBaseFragment) found;
            } else {
                Bundle args = new Bundle();
                args.putInt("index", i);
                try {
                    page = (KtvSwipeBaseFragment) Fragment.instantiate(getActivity(), TAB_PAGES[i], args);
                } catch (RuntimeException e) {
                    // a dynamic page this build doesn't hold: the tab is left out
                    DebugLog.printException(e);
                    continue;
                }
            }
            page.setSourceType(sourceType);
            page.setHidden(count != currentTab);
            tabs[count] = page;
            pages.add(page);
            titles.add(TAB_TITLES[i]);
            tags.add(TAB_TAGS[i]);
            count++;
        }
        if (currentTab >= count) {
            currentTab = 0;
        }
        tabView = (SwipeTabView) view.findViewById(R.id.ktv_main_dynamic_tab);
        pager = (SwipeViewPage) view.findViewById(R.id.ktv_main_dynamic_viewpager);
        pageManager = new SwipeDelegate.PageManager(getActivity(), getChildFragmentManager());
        pageManager.setData(pages, tags, currentTab);
        tabView.setTabArray(titles);
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == currentTab) {
                    if (tabs[index] != null && tabs[index].isAlive()) {
                        tabs[index].onTabReselected();
                    }
                    return;
                }
                pager.setCurrentItem(index, false);
            }
        });
        pager.setOffscreenPageLimit(Math.max(1, count - 1));
        pager.setAdapter(pageManager);
        pager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        tabView.setCurrentItem(currentTab);
        pager.setCurrentItem(currentTab, false);
    }

    private void selectTab(int position) {
        currentTab = position;
        tabView.setCurrentItem(position);
        pageManager.setCurrentPage(position);
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                continue;
            }
            if (tabs[i].isAlive()) {
                tabs[i].setTabVisible(i == position);
            } else {
                tabs[i].setHidden(i != position);
            }
        }
    }

    private KtvSwipeBaseFragment shownTab() {
        KtvSwipeBaseFragment tab = tabs[currentTab];
        return tab != null && tab.isAlive() ? tab : null;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        kSingFlag = true;
    }

    /** The main page resumed while this page is its tab shown. */
    public void onParentResume() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.onUserVisibleChanged(true);
        }
    }

    /** The main page paused while this page is its tab shown. */
    public void onParentPause() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.onUserVisibleChanged(false);
        }
    }

    /** The main page came in front: the child tab shown does too, and reloads if a change of source asked it to. */
    public void onParentFragmentResume() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.onFragmentResume();
        }
        refreshIfNeeded();
    }

    /** The main page left the front: so does the child tab shown. */
    public void onParentFragmentPause() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.onFragmentPause();
        }
    }

    /** Whether the page was shown once already. */
    public boolean getKSingFlag() {
        return kSingFlag;
    }

    /** The main page was opened from another source: each child tab follows it. */
    public void onSourceTypeChanged(int sourceType) {
        setSourceType(sourceType);
        for (KtvSwipeBaseFragment tab : tabs) {
            if (tab != null) {
                tab.setSourceType(sourceType);
            }
        }
    }

    /** The child tab shown reloads when the page is next in front (or now, after a change of source). */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** The main page finished taking the new source: a reload asked for runs now if the page is in front. */
    public void afterSourceChanged(int sourceType) {
        if (DebugLog.isDebug) {
            DebugLog.debug("KtvMainFragment", "afterSourceChanged " + sourceType);
        }
        if (isAlive() && !isPaused && !isPageHidden()) {
            refreshIfNeeded();
        }
    }

    private void refreshIfNeeded() {
        KtvSwipeBaseFragment tab = shownTab();
        if (needRefresh && tab != null) {
            needRefresh = false;
            tab.onParentRefresh(null);
        }
    }

    /** Shows or hides the red tip of the child tab at the index (new posts on it). */
    public void setTabRedTip(int index, boolean show) {
        if (index >= 0 && index < redTips.length) {
            redTips[index] = show;
            if (tabView != null) {
                tabView.setTabRedDot(index, show);
            }
        }
    }

    /** View.VISIBLE while the child tab at the index shows its red tip, else View.GONE. */
    public int getTabRedTipVisibility(int index) {
        return index >= 0 && index < redTips.length && redTips[index] ? View.VISIBLE : View.GONE;
    }

    @Override
    public void scrollToTop() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.scrollToTop();
        }
    }

    @Override
    public void onTabReselected() {
        KtvSwipeBaseFragment tab = shownTab();
        if (tab != null) {
            tab.onTabReselected();
        }
    }

    @Override
    public void onSkinChanged() {
        if (tabView != null) {
            tabView.updateSkin();
        }
        for (KtvSwipeBaseFragment tab : tabs) {
            if (tab != null && tab.isAlive()) {
                tab.onSkinChanged();
            }
        }
    }
}
