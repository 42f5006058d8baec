package com.zaltatro.android.netmusic.discovery.exposure;

import android.widget.AbsListView;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.tracker.ScrollExposureTracker;

/**
 * The scroll exposure of a list page that has no source of its own (the selected topics): the
 * rows seen, reported under the page's key. Once the page releases it, it reports nothing more.
 */
public class ScrollDelegate extends ScrollExposureTracker implements AdProcessReleasable {
    private boolean released;

    public ScrollDelegate() {
        super(null);
    }

    /** The page's key as the fragments number it. */
    public void setPageKey(long pageKey) {
        setPageKey(String.valueOf(pageKey));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!released) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!released) {
            super.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void release() {
        released = true;
    }
}
