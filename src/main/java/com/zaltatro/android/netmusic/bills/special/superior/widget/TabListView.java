package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.datacollect.view.KgListView;

/**
 * The song list of a playlist page, below the page's collapsing header: while the header itself
 * is being scrolled, the list keeps still.
 */
public class TabListView extends KgListView {

    private boolean headScroll;

    public TabListView(Context context) {
        super(context);
    }

    public TabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the page's header above the list is being scrolled. */
    public void setHeadScroll(boolean headScroll) {
        this.headScroll = headScroll;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return !headScroll && super.canScrollVertically(direction);
    }
}
