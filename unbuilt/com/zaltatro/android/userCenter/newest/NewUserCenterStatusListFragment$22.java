/*
 * Scroll listener for the status list's RecyclerView, adding to the base load-more behavior. When
 * scrolling settles, it records the visible range and page number on the fragment and passes the
 * page to the adapter. On every scroll step it reports the first real scroll once and forwards
 * positions to the tab callback, the host and the exposure tracker. It then turns loading off.
 */
package com.zaltatro.android.userCenter.newest;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class NewUserCenterStatusListFragment$22
    extends UserCenterBaseFragment.LoadMoreScrollListener {
    final NewUserCenterStatusListFragment outer;

    NewUserCenterStatusListFragment$22(NewUserCenterStatusListFragment fragment) {
        // The base listener is an inner class of UserCenterBaseFragment, so this call binds it to
        // the fragment as its enclosing instance.
        fragment.super();
        this.outer = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (this.outer.exposureTracker != null) {
            this.outer.exposureTracker.onScrollStateChanged(this.outer.adapter, newState);
        }
        // State 0 is the idle state. The positions are clamped to 0 because the layout manager
        // returns -1 when no item is shown.
        if (newState == 0) {
            this.outer.firstVisiblePosition = Math.max(this.outer.layoutManager.findFirstVisibleItemPosition(), 0);
            this.outer.lastVisiblePosition = Math.max(this.outer.layoutManager.findLastVisibleItemPosition(), 0);
            int scrollOffset = this.outer.recyclerView.computeVerticalScrollOffset();
            this.outer.currentPage = 0;
            // A zero height leaves the page at 0 instead of dividing by zero. For example, an
            // offset of 2500 with a height of 1000 gives page 2.
            if (this.outer.recyclerView.getMeasuredHeight() != 0) {
                this.outer.currentPage = (scrollOffset / this.outer.recyclerView.getMeasuredHeight());
            }
            if (this.outer.adapter != null) {
                this.outer.adapter.setScrollPage(this.outer.currentPage);
            }
            this.outer.updateScrollState();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // State 1 means the scroll has not been reported yet. Setting it to 2 makes this report
        // fire only once, and only after a move larger than 10 px.
        if ((Math.abs(dy) > 10) && (this.outer.scrollTraceState == 1)) {
            this.outer.scrollTraceState = 2;
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.USER_CENTER_SCROLL)
                    .setSvar1(!this.outer.isGuest2() ? "主态" : "客态")
                    .setSvar2("" + this.outer.pageIndex));
        }
        if (this.outer.tabCallback != null) {
            this.outer.tabCallback.onScrollOffset(0);
        }
        if ((this.outer.host instanceof SingerDetailFragment.GuestStatusCallback)) {
            ((SingerDetailFragment.GuestStatusCallback) this.outer.host).onCountChanged(4, ViewUtils.computeScrollY(this.outer.recyclerView));
        }
        if (this.outer.exposureTracker != null) {
            int firstPosition = this.outer.layoutManager.findFirstVisibleItemPosition();
            int lastPosition = this.outer.layoutManager.findLastVisibleItemPosition();
            // The count argument is last - first + 1; for example, positions 3 to 7 give 5.
            this.outer.exposureTracker.onVisibleItemsChanged(this.outer.adapter, firstPosition, lastPosition, lastPosition - firstPosition + 1);
        }
        // Loading is switched off on every scroll step, after the base listener's own handling has
        // run.
        this.outer.setLoadingEnabled(false);
    }
}
