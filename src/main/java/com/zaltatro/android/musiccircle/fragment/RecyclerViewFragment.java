/*
 * Shows a pull-to-refresh list backed by a fixed placeholder adapter of 20 blank rows.
 * onCreateView inflates the pull-to-refresh wrapper and takes its inner recycler view;
 * getContentView exposes that inner view. onViewCreated then attaches the adapter, layout manager,
 * scroll listener and refresh listener. A pull-down shows the refreshing state and ends it after
 * three seconds, and reaching the last row only logs.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.detail.pulltorefresh.CommPullToRefreshRecycerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 * Demo RecyclerViewFragment
 */
@FragmentId(id = 0)
public class RecyclerViewFragment extends DelegateFragment implements ContentViewProvider {
    /**
     * These fields are null until onCreateView and initRecyclerView assign them.
     */
    private CommPullToRefreshRecycerView pullToRefreshView = null;
    private KGCommRecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private View emptyView = null;

    private KGCommRecyclerView.Adapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullToRefreshView = (CommPullToRefreshRecycerView) inflater.inflate(R.layout.c_l, null);
        // Only a pull from the top triggers a refresh.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // get recycler view
        recyclerView = (KGCommRecyclerView) pullToRefreshView.getRefreshableView();
        return pullToRefreshView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();

    }

    @Override
    public View getContentView() {
        return recyclerView;
    }

    /**
     * Needs onCreateView to have run first, because it uses both views.
     */
    public void initRecyclerView() {
        // set adapter
        adapter = createAdapter();
        // set layout manager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView's idle scroll state. With 20 items, the log fires only when
                // position 19 is fully visible at rest.
                if (newState == 0) {// stop scrolling
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
                        DebugLog.log("log.test.loadmore", "LOAD MORE TRIGGERED.");
                    }
                }
            }
        });

        // bind listeners
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGCommRecyclerView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KGCommRecyclerView> refreshView) {
                // The Handler is bound to the calling thread's looper, here the main thread.
                // Completion is posted 3000 ms later and nothing is reloaded.
                refreshView.setRefreshing();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.onRefreshComplete();
                    }
                }, 3000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGCommRecyclerView> refreshView) {

            }
        });
    }



    public KGCommRecyclerView.Adapter createAdapter() {
        return new KGCommRecyclerView.Adapter() {

            @Override
            public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
                // Each row is a blank View that fills the width and is 500 px tall.
                View view = new View(getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
                view.setLayoutParams(lp);
                return new KGCommRecyclerView.ViewHolder(view);
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            @Override
            public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getCount() {
                // The item count is fixed at 20, which is what the last-row check compares
                // against.
                return 20;
            }
        };
    }
}
