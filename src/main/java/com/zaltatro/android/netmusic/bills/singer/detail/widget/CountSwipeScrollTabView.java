package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.swipeTab.SwipeMonitorLayoutTabView;
import com.zaltatro.common.swipeTab.SwipeScrollTabView;

/** The singer page's scrolling tab strip: its tabs are a CountSwipeTabView (titles with counts). */
public class CountSwipeScrollTabView extends SwipeScrollTabView {

    public CountSwipeScrollTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountSwipeScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountSwipeScrollTabView(Context context) {
        super(context);
    }

    @Override
    protected SwipeMonitorLayoutTabView getSwipeMonitorLayoutTabView() {
        return new CountSwipeTabView(getContext());
    }
}
