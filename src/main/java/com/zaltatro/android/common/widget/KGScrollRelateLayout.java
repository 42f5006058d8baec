package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header of a page over its list that scrolls up with the list, as far as its limit height,
 * and stays there while the list scrolls on (KGScrollHeadListener moves it).
 */
public class KGScrollRelateLayout extends LinearLayout {

    private int limitHeight;

    public KGScrollRelateLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public KGScrollRelateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** How far the header may scroll up, in pixels. */
    public void setLimitHeight(int limitHeight) {
        this.limitHeight = limitHeight;
        if (getScrollY() > limitHeight) {
            scrollTo(0, limitHeight);
        }
    }

    public int getLimmitHeight() {
        return limitHeight;
    }

    /** Scrolls the header up by the list's scroll, kept between 0 and the limit height. */
    public void scrollWithList(int listScrollY) {
        scrollTo(0, Math.max(0, Math.min(limitHeight, listScrollY)));
    }
}
