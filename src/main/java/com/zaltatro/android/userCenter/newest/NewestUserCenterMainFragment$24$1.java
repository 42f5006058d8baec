/*
 * Runnable that re-applies the fragment's pendingFollowState to its zone list, reading that value
 * when it runs rather than when it is posted.
 */
package com.zaltatro.android.userCenter.newest;

class NewestUserCenterMainFragment$24$1 implements Runnable {
    final NewestUserCenterMainFragment$24 parent;

    NewestUserCenterMainFragment$24$1(NewestUserCenterMainFragment$24 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.outer.applyZoneListState(this.parent.outer.pendingFollowState);
    }
}
