package com.zaltatro.ktv.android.dynamic.util;

import android.content.Context;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/** Sets up the pull-to-refresh of a page shown inside the K-song main page, whose own header sits above it. */
public final class MvPageLoader {

    private MvPageLoader() {
    }

    /** The pull header of a page inside the main page: no header pulls from the page's end, and the loading sign shows in the main page's style. */
    public static void setupRefreshHeader(Context context, PullToRefreshBase<?> refreshLayout) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setLoadingLayoutMode(PullToRefreshBase.AnimationStyle.ROTATE);
    }
}
