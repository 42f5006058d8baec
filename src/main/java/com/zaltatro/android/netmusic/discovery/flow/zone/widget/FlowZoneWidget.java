package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;

/** The feed's zone entrance: whether it shows its title and "more", in the main page's style or not. */
public class FlowZoneWidget implements AdProcessReleasable {
    /** Whether a feed page holds a zone entrance now. */
    public static boolean isAttached;

    private DelegateFragment fragment;
    private boolean showMore;
    private boolean showTitle;
    private boolean xMainStyle;

    public FlowZoneWidget(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** The entrance takes the main page's look (the feed opened from it). */
    public void applyXMainStyle() {
        xMainStyle = true;
    }

    @Override
    public void release() {
        isAttached = false;
        fragment = null;
    }
}
