/*
 * Bridges a SwipeTabView and a SwipeViewPage: after bind, tab taps switch the pager, pager
 * scrolling drives the tab indicator, and pager events are forwarded to an optional PageCallback.
 * Subclasses supply the adapter through createAdapter, which bind calls. The tab view holds the
 * index that getCurrentItem and canScroll read, so bind must run before those methods and the
 * event handlers are used.
 */
package com.zaltatro.android.app.player.musicpage.delegate;

import android.support.v4.view.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

public abstract class BasePageDelegate
        implements ViewPager.OnPageChangeListener, SwipeTabView.OnTabSelectedListener, SwipeViewPage.PageScrollListener {

    /**
     * Receiver for pager and tab events; each call to it is skipped when the constructor was given
     * a null callback.
     */
    public interface PageCallback {

        void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onTabClicked(int item);

        void onPageChanged(int position);
    }

    private SwipeTabView tabView;

    private SwipeViewPage pageView;

    private PagerAdapter adapter;

    private PageCallback callback;

    // 为 true 时 canScroll() 始终返回 true
    private boolean scrollAlwaysAllowed = false;

    private boolean animating = false;

    /**
     * Passed to switchToItem when a tab is tapped; starts true and is left to subclasses to
     * change.
     */
    protected boolean fromUser = true;

    public BasePageDelegate(PageCallback callback) {
        this.callback = callback;
    }

    protected PagerAdapter getAdapter() {
        return adapter;
    }

    protected PageCallback getCallback() {
        return callback;
    }

    protected abstract PagerAdapter createAdapter();

    /**
     * Wires both views to this delegate, creates the adapter through the subclass, then shows page
     * 0; every getter that reads tabView, pageView or adapter needs this call first.
     */
    public void bind(SwipeTabView tabView, final SwipeViewPage pageView) {
        this.tabView = tabView;
        this.pageView = pageView;

        this.tabView.setOnTabSelectedListener(this);

        adapter = createAdapter();
        pageView.setAnimationCacheEnabled(true);
        pageView.setOnPageChangeListener(this);
        pageView.setPageScrollListener(this);//viewpage滑动
        pageView.setAdapter(adapter);
        pageView.setCurrentItem(0);
    }

    /**
     * Reads the index from the tab view, not from the pager.
     */
    public int getCurrentItem() {
        return tabView.getCurrentItem();
    }

    public int getPageCount() {
        return adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (callback != null) {
            callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // The same scroll values go to the tab indicator so it tracks the pager.
        tabView.scrollIndicator(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (callback != null) {
            callback.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (callback != null) {
            callback.onPageSelected(position);
        }
    }

    public void notifyPageSelected(int position, boolean fromUser) {
        if (callback != null) {
            callback.onPageChanged(position);
        }
    }

    public SwipeTabView getTabView() {
        return tabView;
    }

    public SwipeViewPage getPageView() {
        return pageView;
    }

    @Override
    public boolean canScroll() {
        if (scrollAlwaysAllowed)
            return true;
        // Without scrollAlwaysAllowed, scrolling is refused only on the first tab once bound: item
        // 0 gives false, item 2 gives true, and an unbound delegate gives true.
        return (tabView == null) || (getCurrentItem() > 0);
    }

    @Override
    public boolean isAnimating() {
        return (animating);
    }

    @Override
    public void onTabSelected(int position) {
        if (getCallback() != null) {
            getCallback().onTabClicked(position);
        }
        // The callback hears the click first, then the pager moves to the tapped page.
        pageView.switchToItem(position, fromUser);
    }

    public void selectPage(int position) {
        tabView.setCurrentItem(position);
    }

    @Override
    public void onItemSelected(int position, boolean fromUser) {
        try {
            // Any Throwable from data collection is swallowed so the selection is still reported.
            DataCollector.getInstance().collect(this);
        } catch (Throwable ignored) {

        }
        notifyPageSelected(position, fromUser);
    }
}
