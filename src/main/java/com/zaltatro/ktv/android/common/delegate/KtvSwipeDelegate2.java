package com.zaltatro.ktv.android.common.delegate;

import android.view.View;
import android.view.ViewParent;

import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.ktv.android.common.activity.KtvSwipeFragmentContainer;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.util.List;

/**
 * The swiped tabs of a K-song tab container ({@link KtvSwipeFragmentContainer}): the tab strip and
 * the pager under the ids that the container names, kept in step, under a header of a given height
 * that scrolls away in the page's {@link KtvScrollableLayout}. The container hears of tab changes
 * through {@link TabListener}.
 */
public class KtvSwipeDelegate2 extends SwipeDelegate {

    /** Hears the tab changes of the container's tabs. */
    public interface TabListener {
        /** The tab at the position became the shown one. */
        void onTabChanged(int position);

        /** The tab already shown was tapped again. */
        void onTabReselected(int position);

        /** The shown tab is about to be left for another. */
        void onTabLeave();

        /** The pager's scroll state changed (ViewPager.SCROLL_STATE_*). */
        void onStateChanged(int state);
    }

    private final KtvSwipeFragmentContainer fragment;
    private final TabListener listener;
    private SwipeTabView tabView;
    private SwipeViewPage pager;
    private PageManager pageManager;
    private int currentTab;
    private boolean slidable = true;
    /** 1: a tapped tab shows at once; otherwise the pager scrolls to it. */
    private int tabMode;
    private int headerHeight;
    private boolean tabBarEnabled = true;
    private boolean tabClicked;
    private boolean scrollReady;

    public KtvSwipeDelegate2(KtvSwipeFragmentContainer fragment, TabListener listener) {
        super(fragment, null);
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Finds the tab strip and the pager in the container's views and joins them. */
    public void bindViews(int tabId, int pagerId) {
        View root = fragment.getView();
        if (root == null) {
            return;
        }
        tabView = (SwipeTabView) root.findViewById(tabId);
        pager = (SwipeViewPage) root.findViewById(pagerId);
        if (pager != null) {
            pager.setTouchDisabled(!slidable);
            pager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (tabView != null) {
                        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                }
            });
        }
        if (tabView != null) {
            tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    boolean byTap = tabClicked;
                    tabClicked = false;
                    if (!tabBarEnabled && !byTap) {
                        return;
                    }
                    if (index == currentTab) {
                        if (listener != null) {
                            listener.onTabReselected(index);
                        }
                        return;
                    }
                    switchToTab(index, tabMode != 1);
                }
            });
        }
    }

    /** Shows the tabs: their fragments, titles and tags, and the tab shown first. */
    public void setTabs(List<AbsFrameworkFragment> fragments, List<String> titles, List<String> tags, int current) {
        pageManager = new PageManager(fragment.getActivity(), fragment.getChildFragmentManager());
        pageManager.setLazyLoad(fragment.isLazyLoad());
        pageManager.setData(fragments, tags, current);
        currentTab = current;
        if (tabView != null) {
            tabView.setTabArray(titles);
            tabView.setCurrentItem(current);
        }
        if (pager != null) {
            pager.setOffscreenPageLimit(Math.max(1, fragments.size() - 1));
            pager.setAdapter(pageManager);
            pager.setCurrentItem(current, false);
        }
    }

    private void selectTab(int position) {
        if (position == currentTab) {
            return;
        }
        if (listener != null) {
            listener.onTabLeave();
        }
        currentTab = position;
        if (tabView != null) {
            tabView.setCurrentItem(position);
        }
        if (pageManager != null) {
            pageManager.setCurrentPage(position);
        }
        if (listener != null) {
            listener.onTabChanged(position);
        }
    }

    @Override
    public void switchToTab(int position, boolean smoothScroll) {
        if (pager != null) {
            pager.setCurrentItem(position, smoothScroll);
        }
        selectTab(position);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        switchToTab(position, smoothScroll);
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public int getCurrentItem() {
        return currentTab;
    }

    /** The fragment of the tab at the position; null before the tabs are shown. */
    public AbsFrameworkFragment getTabFragment(int position) {
        return pageManager == null ? null : pageManager.getFragment(position);
    }

    @Override
    public SwipeTabView getTabView() {
        return tabView;
    }

    @Override
    public SwipeViewPage getPager() {
        return pager;
    }

    @Override
    public SwipeViewPage getViewPager() {
        return pager;
    }

    /** Whether the user may swipe between the tabs. */
    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
        if (pager != null) {
            pager.setTouchDisabled(!slidable);
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        setSlidable(enabled);
    }

    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    /** How far the header over the tabs scrolls away before the tab strip sticks. */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        recalibrate();
    }

    /** The tab strip's own taps switch tabs (true), or only taps told through onTabClick. */
    public void setTabBarEnabled(boolean enabled) {
        tabBarEnabled = enabled;
    }

    /** The user tapped the tab strip: the selection that follows is taken. */
    public void onTabClick() {
        tabClicked = true;
    }

    /** Scrolls the header back, so the tab strip stands under it again. */
    public void resetTabBar() {
        KtvScrollableLayout layout = findScrollableLayout();
        if (layout != null) {
            layout.scrollTop();
        }
    }

    /** The tabs' lists are in place: the header's scroll range is set from now on. */
    public void setScrollReady(boolean ready) {
        scrollReady = ready;
        recalibrate();
    }

    /** Sets the header's scroll range again, e.g. once the header's views are laid out. */
    public void recalibrate() {
        if (!scrollReady) {
            return;
        }
        KtvScrollableLayout layout = findScrollableLayout();
        if (layout != null && headerHeight > 0) {
            layout.setMaxY(headerHeight, true);
        }
    }

    private KtvScrollableLayout findScrollableLayout() {
        ViewParent parent = pager == null ? null : pager.getParent();
        while (parent != null) {
            if (parent instanceof KtvScrollableLayout) {
                return (KtvScrollableLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
