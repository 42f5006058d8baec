/*
 * DelegateActivity variant that adds swipe-to-close through SwipeBackHelper. onCreate builds the
 * helper after the base setup and lets the whole area start a swipe, and onPostCreate completes
 * the helper's setup. Opening and finishing both use the same swipe animations.
 */
package com.zaltatro.fanxing.slide;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.swipeback.SwipeBackHelper;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.fanxing.base.DelegateActivity;

public class DelegateSwipeBackActivity extends DelegateActivity {
    /**
     * Null until onCreate assigns it. getSwipeBackLayout dereferences it, so that method must not
     * run earlier.
     */
    protected SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.swipeBackHelper = new SwipeBackHelper(this);
        this.swipeBackHelper.onActivityCreate();
        getSwipeBackLayout().setAllAreaCanScroll(true);
        overridePendingTransition(R.anim.comm_activity_open_swipe, R.anim.comm_activity_exit_swipe);
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views missing from the activity's own hierarchy are looked up through the helper. The
        // null check covers calls made before onCreate creates the helper.
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return this.swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.comm_activity_open_swipe, R.anim.comm_activity_exit_swipe);
    }

}
