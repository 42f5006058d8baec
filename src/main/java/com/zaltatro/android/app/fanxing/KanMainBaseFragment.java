package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the live-show home's classify host: a strip of tab titles over a pager with one page per
 * classify. The subclass fills {@link #tabEntries} and hands the pages to {@link #pagerAdapter}; this
 * class keeps the strip, the pager and {@link #currentIndex} in step and tells the subclass of each
 * page selection through {@link #onPageSelectedPre(int, boolean)}.
 */
public class KanMainBaseFragment extends KanSubTabBaseFragment {

    /** One tab of the host: its page and the classify that the page shows. */
    public static class TabEntry {
        public final KanSubBaseFragment fragment;
        /** The page, as the host tells it of its own page changes. */
        public final KanSubBaseFragment pageCallback;
        public final ClassifyMore classify;
        /** The classify's key, which the host's tabs are looked up by. */
        public final String tabKey;
        /** The tab's title as the strip shows it. */
        public final String tabId;

        public TabEntry(KanSubBaseFragment fragment, ClassifyMore classify) {
            this.fragment = fragment;
            this.pageCallback = fragment;
            this.classify = classify;
            this.tabKey = classify.getTabKey();
            this.tabId = classify.getcName();
        }
    }

    /** The tabs, in the order the strip and the pager show them. */
    protected final ArrayList<TabEntry> tabEntries = new ArrayList<>();
    /** The tabs by classify key, so a reload reuses a tab's page. */
    protected final HashMap<String, TabEntry> tabMap = new HashMap<>();
    /** The titles of the tabs, in tab order. */
    protected final ArrayList<String> tabKeys = new ArrayList<>();
    /** The selected tab. */
    protected int currentIndex;
    /** True while the live-show main page's pager shows this host. */
    protected boolean isCurrentPage;

    protected SwipeScrollTabView tabLayout;
    protected TabStrip tabStrip;
    protected TabViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (SwipeScrollTabView) view.findViewById(R.id.kan_main_tab_layout);
        viewPager = (TabViewPager) view.findViewById(R.id.kan_main_view_pager);
        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip = new TabStrip(tabLayout.getSwipeTabView());
        tabStrip.tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index, boolean byUser) {
                onSubTabChangedPre(index);
            }

            @Override
            public void onTabReselected(int index) {
                onSubTabChangedPre(index);
                Object page = pagerAdapter.getFragment(index);
                if (page instanceof KanSubTabBaseFragment) {
                    ((KanSubTabBaseFragment) page).onTabReselected();
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                KanMainBaseFragment.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position, boolean smoothScroll) {
                onPageSelectedPre(position, smoothScroll);
            }
        });
    }

    /**
     * A page was selected; the selection becomes {@link #currentIndex} and the strip shows it.
     * Subclasses tell their pages after calling this.
     */
    public void onPageSelectedPre(int index, boolean isUserSelect) {
        currentIndex = index;
        if (tabStrip != null) {
            tabStrip.setDefaultSelect(index);
        }
        if (tabLayout != null) {
            tabLayout.setCurrentItem(index);
        }
    }

    /** A tab of the strip was tapped: its page is shown. */
    public void onSubTabChangedPre(int index) {
        selectPage(index);
    }

    /** The pager is being dragged between two pages; the strip's indicator follows. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabStrip != null) {
            tabStrip.tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Shows the tab at index; a tab that is already shown is selected again, so its page and the
     * strip hear of it as of any other selection.
     */
    public void selectPage(int index) {
        if (viewPager == null || index < 0 || index >= tabEntries.size()) {
            return;
        }
        if (viewPager.getCurrentItem() == index) {
            onPageSelectedPre(index, false);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    /** The host asks for a reload: the shown page loads its content again. */
    public void refresh() {
        refreshIfAlive();
    }

    /** The selected tab's index. */
    public int getSelectedIndex() {
        return currentIndex;
    }

    @Override
    public void onPageVisibleChanged(int state) {
        super.onPageVisibleChanged(state);
        isCurrentPage = state == View.VISIBLE;
    }

    /** The host is shown by the main page and the main page itself is not hidden. */
    public boolean isFocused() {
        return isPageVisible();
    }

    /** The host is the main page's selected tab; with checkTop, the main page is also in front. */
    public boolean isSelectedTab(boolean checkTop) {
        return isCurrentPage(checkTop);
    }

    /** The kind of host, as the exposure reports name it; 0 for none. */
    public int getPageType() {
        return 0;
    }

    /**
     * The tab strip above the pager: the titles, how many of them share its width, and the selected
     * one.
     */
    public static class TabStrip {
        final SwipeTabView tabView;
        private int width;
        private int visibleCount;

        TabStrip(SwipeTabView tabView) {
            this.tabView = tabView;
        }

        /** The strip is width pixels wide and shows visibleCount titles across it at most. */
        public void setup(int width, int visibleCount) {
            this.width = width;
            this.visibleCount = visibleCount;
        }

        public void setDefaultSelect(int index) {
            tabView.setCurrentItem(index);
        }

        /** Shows the titles, each as wide as the strip's width over the titles it shows at once. */
        public void setTabArray(List<String> titles) {
            tabView.setTabArray(titles);
            int shown = Math.min(visibleCount, titles.size());
            if (width <= 0 || shown <= 0) {
                return;
            }
            for (int i = 0; i < tabView.getItemCount(); i++) {
                View item = tabView.getTabItemView(i);
                ViewGroup.LayoutParams params = item.getLayoutParams();
                if (params != null) {
                    params.width = width / shown;
                    item.setLayoutParams(params);
                }
            }
        }
    }

    /** The host's pager: it tells its pages when the shown page changed or the host came back. */
    public static class TabViewPager extends ViewPager {

        public TabViewPager(Context context) {
            super(context);
        }

        public TabViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** Only the shown page is the one that the user sees. */
        public void notifyPageChanged() {
            if (!(getAdapter() instanceof TabPagerAdapter)) {
                return;
            }
            TabPagerAdapter adapter = (TabPagerAdapter) getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                AbsFrameworkFragment page = adapter.getFragment(i);
                if (page != null && page.isAdded()) {
                    page.setUserVisibleHint(i == getCurrentItem());
                }
            }
        }

        /** The host came back to the front: the shown page resumes. */
        public void notifyResumed() {
            if (getAdapter() instanceof TabPagerAdapter) {
                AbsFrameworkFragment page = ((TabPagerAdapter) getAdapter()).getFragment(getCurrentItem());
                if (page != null && page.isAlive()) {
                    page.onFragmentResume();
                }
            }
        }
    }

    /**
     * The pages of the host's pager, each added under its own tag; pages at fixed positions stay
     * attached when the pager scrolls away from them.
     */
    public static class TabPagerAdapter extends SwipeDelegate.PageManager {
        private int[] fixedPositions = new int[0];

        public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        public void setFixedPositions(int[] positions) {
            fixedPositions = positions == null ? new int[0] : positions;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            for (int fixed : fixedPositions) {
                if (fixed == position && getFragment(position) == object) {
                    return;
                }
            }
            super.destroyItem(container, position, object);
        }
    }
}
