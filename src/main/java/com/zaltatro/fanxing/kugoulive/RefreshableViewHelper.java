package com.zaltatro.fanxing.kugoulive;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

/**
 * Sets up the list inside a pull-to-refresh view: the pull header stands in for the list's own
 * over-scroll glow, and the list keeps no scroll bar when asked to.
 */
public final class RefreshableViewHelper {

    private RefreshableViewHelper() {
    }

    public static void setup(Activity activity, View refreshableView, boolean hideScrollBar) {
        if (activity == null || refreshableView == null) {
            return;
        }
        refreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (refreshableView instanceof AbsListView) {
            ((AbsListView) refreshableView).setVerticalScrollBarEnabled(!hideScrollBar);
        }
    }
}
