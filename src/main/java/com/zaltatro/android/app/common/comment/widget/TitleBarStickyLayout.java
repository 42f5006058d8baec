/*
 * Sticky layout whose scroll range also leaves room for a title bar of dimension R.dimen.oh, plus
 * the status bar height when the current fragment's title bar view is taller than that dimension;
 * headerHeight is set to the container's full measured height.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DisplayUtils;

public class TitleBarStickyLayout extends DynamicStickyLayout {

    public TitleBarStickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarStickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void calculateMaxScroll() {
        // Example: container 900, header 100, dimension 120, status bar 60 and a tall title bar
        // give 900 - 100 - 120 - 60 = 620.
        maxScroll = contentContainer.getMeasuredHeight() - headerFloatingView.getMeasuredHeight() -
                getResources().getDimensionPixelSize(R.dimen.oh) -
                (isTitleBarTall() ? DisplayUtils.getStatusBarHeight() : 0);
        headerHeight = contentContainer.getMeasuredHeight();
    }

    /**
     * False without a current fragment, its view, the R.id.yz view or its layout params;
     * MATCH_PARENT and WRAP_CONTENT heights are negative, so they also give false.
     */
    private boolean isTitleBarTall() {
        AbsFrameworkFragment frameworkFragment = FragmentLauncher.getCurrentFragment();
        if (frameworkFragment != null && frameworkFragment.getView() != null) {
            View titleBar = frameworkFragment.getView().findViewById(R.id.yz);
            if (titleBar == null) {
                return false;
            }

            ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
            if (layoutParams == null) {
                return false;
            }

            if (layoutParams.height > getResources().getDimensionPixelSize(R.dimen.oh)) {
                return true;
            }
        }

        return false;
    }
}
