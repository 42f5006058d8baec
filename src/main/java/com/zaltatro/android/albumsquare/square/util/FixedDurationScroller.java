/*
 * A Scroller whose five-argument startScroll ignores the caller's duration and uses the duration
 * field, 1200 ms until setDuration changes it; the four-argument form keeps Scroller's default
 * duration.
 */
package com.zaltatro.android.albumsquare.square.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    // 固定的滚动时长，值越大，滚动越慢
    private int duration = 1200;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * Affects only scrolls started after this call.
     */
    public void setDuration(int value) {
        this.duration = value;
    }

}
