/*
 * Scroll listener for UserCenterStatusListFragment's status list. It keeps the base load-more
 * behaviour and adds exposure tracking plus scroll reports to the callback and to a singer-detail
 * host.
 */
package com.zaltatro.android.userCenter.newest;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.widget.ViewUtils;

class UserCenterStatusListFragment$12 extends UserCenterBaseFragment.LoadMoreScrollListener {
    final UserCenterStatusListFragment this$0;

    UserCenterStatusListFragment$12(UserCenterStatusListFragment fragment) {
        // LoadMoreScrollListener is an inner class, so it must be bound to the enclosing fragment;
        // its paging check reads that fragment's layoutManager.
        fragment.super();
        this$0 = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView arg0, int newState) {
        // The base paging check runs before exposure handling.
        super.onScrollStateChanged(arg0, newState);
        if (this.this$0.exposureHelper != null) {
            this.this$0.exposureHelper.onScrollStateChanged(this.this$0.statusItems, newState);
        }

    }

    @Override
    public void onScrolled(RecyclerView arg0, int arg1, int arg2) {
        super.onScrolled(arg0, arg1, arg2);
        if (this.this$0.scrollCallback != null) {
            this.this$0.scrollCallback.notifyScrolled(0);
        }

        if (this.this$0.host instanceof SingerDetailFragment.GuestStatusCallback) {
            ((SingerDetailFragment.GuestStatusCallback) this.this$0.host).onCountChanged(4, ViewUtils.getScrollOffset(this.this$0.statusRecyclerView));
        }

        if (this.this$0.exposureHelper != null) {
            int firstVisible = this.this$0.layoutManager.findFirstVisibleItemPosition();
            int lastVisible = this.this$0.layoutManager.findLastVisibleItemPosition();
            // The count is last minus first plus one; for example, positions 2 to 6 give 5 visible
            // items.
            this.this$0.exposureHelper.onVisibleRangeChanged(this.this$0.statusItems, firstVisible, lastVisible, lastVisible - firstVisible + 1);
        }

    }
}
