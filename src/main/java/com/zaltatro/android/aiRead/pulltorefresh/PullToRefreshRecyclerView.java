package com.zaltatro.android.aiRead.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;

/**
 * The pull-to-refresh list of the AI-read feed: its inner list is a {@link KGBookRecRecyclerView}
 * (which the feed lays out as a staggered grid).
 */
public class PullToRefreshRecyclerView extends PullToRefreshRecycleView {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecycleView(Context context, AttributeSet attrs) {
        KGBookRecRecyclerView list = new KGBookRecRecyclerView(context);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        return list;
    }

    /** Space above the list's first row, in pixels; the list scrolls under it. */
    public void setPaddingTop(int top) {
        RecyclerView list = (RecyclerView) getRefreshableView();
        list.setClipToPadding(false);
        list.setPadding(list.getPaddingLeft(), top, list.getPaddingRight(), list.getPaddingBottom());
    }
}
