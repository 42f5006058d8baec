package com.zaltatro.android.audiobook.detail.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 * The pull-to-refresh list whose inner list is a {@link KGCommRecyclerView} (header and footer
 * support), for the program pages that add a header or an empty view above their items.
 */
public class CommPullToRefreshRecycerView extends PullToRefreshRecycleView {

    public CommPullToRefreshRecycerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecycleView(Context context, AttributeSet attrs) {
        KGCommRecyclerView list = new KGCommRecyclerView(context, attrs);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        return list;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        ((RecyclerView) getRefreshableView()).setAdapter(adapter);
    }
}
