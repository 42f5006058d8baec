package com.zaltatro.fanxing.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/**
 * The pull-to-refresh list of the live pages: a vertical RecyclerView that reports its clicks to
 * data collection (a KgDataRecylerView), with the pull rules of PullToRefreshRecycleView.
 */
public class PullToRefreshRecyclerView extends PullToRefreshRecycleView {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecycleView(Context context, AttributeSet attrs) {
        KgDataRecylerView recyclerView = new KgDataRecylerView(context, attrs);
        recyclerView.setOverScrollMode(PullToRefreshBase.OVER_SCROLL_NEVER);
        return recyclerView;
    }
}
