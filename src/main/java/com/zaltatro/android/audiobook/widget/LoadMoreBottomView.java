/*
 * Footer view for LoadMoreRecyclerView that shows either a loading view or a status text. The list
 * chooses which one through the show and hide callbacks it calls as its paging state changes. The
 * footer starts hidden. A tap tracks the click and, if a listener was handed over through
 * showLoadMoreHint, asks for the next page.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class LoadMoreBottomView extends LinearLayout implements View.OnClickListener, LoadMoreRecyclerView.LoadMoreView {
	private TextView statusText;
	private View loadingView;
	/**
	 * Only showLoadMoreHint sets this, so until then a tap does nothing beyond click tracking.
	 */
	private LoadMoreRecyclerView.LoadMoreListener loadMoreListener;

	public LoadMoreBottomView(Context context){
		this(context, null);
	}

	public LoadMoreBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);

		setOrientation(VERTICAL);
		// Converts 60 dp to pixels with rounding: density 2.0 gives 120.5, truncated to 120 px,
		// and density 1.5 gives 90.
		setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density + 0.5));

		inflate(getContext(), R.layout.b72, this);

		loadingView = findViewById(R.id.c75);

		statusText = ((TextView) findViewById(R.id.j0n));

		setOnClickListener(this);
	}

	public void onClickLoadMore(View v) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

	@Override
	public void showLoading() {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.GONE);
	}

	@Override
	public void showResult(boolean isEmpty, boolean hasMore) {
		if (!hasMore) {
			setVisibility(View.VISIBLE);
			if (isEmpty) {
				loadingView.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("没有数据");
			} else {
				loadingView.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("已经到底了～");
			}
		} else {
			// INVISIBLE rather than GONE keeps the footer's space in the layout while more pages
			// remain.
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showLoadMoreHint(LoadMoreRecyclerView.LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("点击加载更多");
	}

	@Override
	public void showError(int errorCode, String message) {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		// An empty or null message falls back to the tap-to-reload text.
		statusText.setText(TextUtils.isEmpty(message) ? "点击重新加载" : message);
	}

	@Override
	public void hideFooter() {
		// The footer stays VISIBLE with both children gone, so it still takes its 60 dp minimum
		// height.
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Any Throwable from click tracking is swallowed, so the load-more callback still runs.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		onClickLoadMore(v);
	}
}
