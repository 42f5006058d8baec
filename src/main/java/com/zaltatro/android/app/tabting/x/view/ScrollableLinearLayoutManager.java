/*
 * LinearLayoutManager that gates scrolling in both axes. scrollDisabled overrides everything.
 * Otherwise each canScroll query refreshes scrollEnabled from ktvScrollableLayout, or from
 * subScrollCallback if no layout is set, and combines it with the normal orientation check. With
 * neither source set, the value last passed to setScrollEnabled is used.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

public class ScrollableLinearLayoutManager extends LinearLayoutManager {

    public SubScrollCallback subScrollCallback;
    private boolean scrollEnabled = true;
    /**
     * When true, both canScroll methods return false before any other source is consulted.
     */
    private boolean scrollDisabled;
    private KtvScrollableLayout ktvScrollableLayout;

    public ScrollableLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setKtvScrollableLayout(KtvScrollableLayout ktvScrollableLayout) {
        this.ktvScrollableLayout = ktvScrollableLayout;
    }

    /**
     * If a ktvScrollableLayout or subScrollCallback is set, this value is overwritten on the next
     * canScroll query.
     */
    public void setScrollEnabled(boolean flag) {
        scrollEnabled = flag;
    }

    public void setScrollDisabled(boolean scrollDisabled) {
        this.scrollDisabled = scrollDisabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        if (scrollDisabled) {
            return false;
        }
        // The layout takes precedence, and the callback is only consulted when no layout is set.
        if (ktvScrollableLayout != null) {
            setScrollEnabled(ktvScrollableLayout.canSubScrollEnable());
        } else if (subScrollCallback != null) {
            setScrollEnabled(subScrollCallback.canSubScroll());
        }
        // The manager's orientation still applies, so a vertical manager never scrolls
        // horizontally.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        if (scrollDisabled) {
            return false;
        }
        if (ktvScrollableLayout != null) {
            setScrollEnabled(ktvScrollableLayout.canSubScrollEnable());
        } else if (subScrollCallback != null) {
            setScrollEnabled(subScrollCallback.canSubScroll());
        }
        return scrollEnabled && super.canScrollVertically();
    }

    public void setSubScrollCallback(SubScrollCallback subScrollCallback) {
        this.subScrollCallback = subScrollCallback;
    }

    public interface SubScrollCallback {
        boolean canSubScroll();
    }
}
