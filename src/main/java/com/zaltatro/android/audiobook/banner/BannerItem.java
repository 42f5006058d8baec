package com.zaltatro.android.audiobook.banner;

import android.view.View;

/**
 * A page of a banner (ImageLoopSlideView): it fills the page's view, and hears when it comes into sight.
 */
public abstract class BannerItem {

    private int position;

    /** Fills the page's view, laid out by the banner's layout. */
    public abstract void bind(View view, BannerLayoutBase bannerLayout);

    /** The page came into sight at the given place of the banner. */
    public void onPosition(int position) {
        this.position = position;
    }

    /** The place of the banner where the page last came into sight. */
    public int getPosition() {
        return position;
    }
}
