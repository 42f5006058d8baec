package com.zaltatro.common.widget.listview.extra;

/** Hands a list's fling past its start to the pull-to-refresh around it, which bounces. */
public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        if (view == null || isTouchEvent || !view.isPullToRefreshOverScrollEnabled()) {
            return;
        }
        int newY = scrollY + deltaY;
        if (newY < 0) {
            view.onOverScroll(newY);
        }
    }
}
