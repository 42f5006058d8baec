package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab strip that tells a listener of each of its layouts, so that its holder can scroll to a tab
 * that was asked for before the tabs had their widths.
 */
public class SwipeMonitorLayoutTabView extends SwipeTabView {

    /** Hears each layout of the strip. */
    public interface LayoutChangeListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }

    /** The same as {@link LayoutChangeListener}, under the name some holders use. */
    public interface OnLayoutChangeListener {
        void onLayoutChange(boolean changed, int left, int top, int right, int bottom);
    }

    private LayoutChangeListener layoutChangeListener;
    private boolean laidOut;

    public SwipeMonitorLayoutTabView(Context context) {
        super(context);
    }

    public SwipeMonitorLayoutTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMonitorLayoutTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rebuilds the tab views from the current tabs; open to the strip's holders. */
    @Override
    public void refreshTabs() {
        super.refreshTabs();
    }

    /** Whether the strip has been laid out, so its tabs have their widths. */
    public boolean isReady() {
        return laidOut;
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        layoutChangeListener = listener;
    }

    public void setLayoutChangeListener(final OnLayoutChangeListener listener) {
        layoutChangeListener = listener == null ? null : new LayoutChangeListener() {
            @Override
            public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                listener.onLayoutChange(changed, left, top, right, bottom);
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
        if (layoutChangeListener != null) {
            layoutChangeListener.onLayoutChanged(changed, l, t, r, b);
        }
    }
}
