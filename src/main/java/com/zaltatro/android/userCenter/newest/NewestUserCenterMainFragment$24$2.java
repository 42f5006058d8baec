/*
 * Drives the header scroll animation started by a pendant click. Each frame moves the sticky
 * layout. The first frame that reaches targetY installs an 800 ms scroller, schedules its restore
 * and switches the pager to page 2. It then asks every child fragment that implements
 * RefreshCallback to refresh.
 */
package com.zaltatro.android.userCenter.newest;

import android.animation.ValueAnimator;

import com.zaltatro.android.userCenter.newest.request.RefreshCallback;

class NewestUserCenterMainFragment$24$2
    implements ValueAnimator.AnimatorUpdateListener {
    final NewestUserCenterMainFragment$24 parent;
    /**
     * The caller passes the animator's end value here, so a full run of the animation reaches it
     * on its last frame.
     */
    final int targetY;
    /**
     * Limits the switch to one run per listener, even though every later frame also satisfies
     * scrollY >= targetY.
     */
    private boolean hasTriggered;

    NewestUserCenterMainFragment$24$2(NewestUserCenterMainFragment$24 parent,
                                      int targetY) {
        this.parent = parent;
        this.targetY = targetY;
        this.hasTriggered = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int scrollY = ((Integer) animator.getAnimatedValue()).intValue();
        this.parent.outer.stickyLayout.scrollTo(0, scrollY);
        if ((scrollY >= this.targetY) && (!this.hasTriggered)) {
            this.hasTriggered = true;
            // Installed before setCurrentItem so that the animated switch below runs with the 800
            // ms duration; the 2000 ms restore delay leaves margin over that duration.
            this.parent.replaceScroller(this.parent.outer.getSwipeDelegate().getViewPager(), 800);
            // put the original scroller back once the page switch has finished
            this.parent.outer.stickyLayout.postDelayed(new NewestUserCenterMainFragment$24$2$1(this), 2000L);
            this.parent.outer.getSwipeDelegate().setCurrentItem(2, true);
            // With no child fragments the page switch still happens and only the refresh is
            // skipped.
            if (this.parent.outer.childFragments == null) {
                return;
            }
            UserCenterBaseFragment[] fragments = this.parent.outer.childFragments;
            for (int index = 0; index < fragments.length; index++) {
                UserCenterBaseFragment fragment = fragments[index];
                if (fragment instanceof RefreshCallback) {
                    RefreshCallback.class.cast(fragment).onRefresh();
                }
            }
        }
    }
}
