/*
 * Delayed task that gives the swipe view pager its original scroller back through restoreScroller,
 * undoing the fast-switch scroller installed when the pendant scroll reached its target.
 */
package com.zaltatro.android.userCenter.newest;

class NewestUserCenterMainFragment$24$2$1 implements Runnable {
    final NewestUserCenterMainFragment$24$2 owner;

    NewestUserCenterMainFragment$24$2$1(NewestUserCenterMainFragment$24$2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.parent.restoreScroller(this.owner.parent.outer.getSwipeDelegate().getViewPager());
    }
}
