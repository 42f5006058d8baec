package com.zaltatro.android.audiobook.banner;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The look of a banner: the layout it inflates into the banner view (holding the pager and the page indicator),
 * and the layout of one page.
 */
public abstract class BannerLayoutBase {

    public abstract View createView(ViewGroup parent, LayoutInflater inflater);

    public abstract ViewPager getViewPager();

    public abstract LinearLayout getIndicator();

    public abstract int getIndicatorWidth();

    /** The layout of one page. */
    public abstract int getLayoutId();

    /** Room to leave at the right of a page's title, in pixels; none unless a layout says so. */
    public int getMarginRight() {
        return 0;
    }
}
