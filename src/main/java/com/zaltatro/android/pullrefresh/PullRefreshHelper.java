package com.zaltatro.android.pullrefresh;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/** Sets up a page's pull-to-refresh list the way the feed pages use it. */
public class PullRefreshHelper {

    /** Only a pull from the start refreshes; the list's end pages on by its own load-more footer. */
    public static void setup(PullToRefreshBase<?> view) {
        if (view != null) {
            view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
