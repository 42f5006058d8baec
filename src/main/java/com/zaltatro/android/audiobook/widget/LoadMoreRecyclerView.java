/*
 * Adds paging to a RecyclerView. Scrolling down to the last item while the user drags or flings
 * calls checkLoadMore. That either shows a tap hint or, when paging is allowed, marks loading,
 * shows the footer's loading state and calls the listener. The caller reports back through
 * onLoadComplete or onLoadError, which clear the loading flag and update the footer through the
 * LoadMoreView interface. Automatic loading starts only after onLoadComplete reports a non-empty
 * page with more data, because the initial state has isEnd true and hasMore false.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * Description: 带加载更多的RecyclerView
 */
public class LoadMoreRecyclerView extends KGRecyclerView {
	/**
	 * Holds the last state from onScrollStateChanged. Until the first change it is -1, which
	 * matches neither dragging nor settling, so scroll callbacks before any user scroll cannot
	 * trigger loading.
	 */
	private int scrollState = -1;

	private boolean loading = false;
	private boolean autoLoadMore = true;

	private boolean error = false;
	private boolean isEnd = true;
	private boolean hasMore = false;

	private LoadMoreView loadMoreView;
	private LoadMoreListener loadMoreListener;

	public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		resetState();
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public boolean isLoading() {
		return loading;
	}

	private void resetState() {
		scrollState = -1;
		loading = false;
		autoLoadMore = true;
		
		error = false;
		isEnd = true;
		hasMore = false;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);

		scrollState = state;
	}

	@Override
	public void onScrolled(int dx, int dy) {
		// 向上滚动不加载
		if (dy < 0) {
			return ;
		}

		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

			final int visibleItemCount = layoutManager.getItemCount();

			if (visibleItemCount <= 0) {
				return ;
			}

			final int lastVisibleItem = manager.findLastVisibleItemPosition();

			// Fires only when the last item is visible: with 20 items and last visible position
			// 19, 20 == 19 + 1.
			if (visibleItemCount == lastVisibleItem + 1
					&& (scrollState == RecyclerView.SCROLL_STATE_SETTLING || scrollState == RecyclerView.SCROLL_STATE_DRAGGING)) {
				checkLoadMore();
			}
		}  else if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;

			final int visibleItemCount = layoutManager.getItemCount();

			if (visibleItemCount <= 0) {
				return ;
			}

			final int[] lastPositions = manager.findLastVisibleItemPositions(null);
			// Takes the largest array entry as the last visible position.
			int lastVisibleItem = -1;
			for (int position : lastPositions) {
				lastVisibleItem = Math.max(lastVisibleItem, position);
			}

			// For span positions {17, 19} the maximum, 19, is compared, so with 20 items loading
			// triggers.
			if (visibleItemCount == lastVisibleItem + 1
					&& (scrollState == RecyclerView.SCROLL_STATE_SETTLING || scrollState == RecyclerView.SCROLL_STATE_DRAGGING)) {
				checkLoadMore();
			}
		}
	}

	private void checkLoadMore() {
		// With automatic loading off, the hint is shown on each arrival at the bottom and loading
		// stays false. Calling the listener is then left to the LoadMoreView.
		if (!autoLoadMore) {
			if (loadMoreView != null) {
				loadMoreView.showLoadMoreHint(loadMoreListener);
			}

			return;
		}

		// The loading flag blocks repeat calls while a page is in flight; isEnd and hasMore come
		// from the last onLoadComplete.
		if (!loading && !isEnd && hasMore) {
			loading = true;

			if (loadMoreView != null) {
				loadMoreView.showLoading();
			}

			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
	}

	public void addLoadMoreFooter(){
		LoadMoreBottomView footer = new LoadMoreBottomView(getContext());
		addFooterView(footer);
		setLoadMoreView(footer);
	}

	public void setLoadMoreView(LoadMoreView loadMoreView) {
		this.loadMoreView = loadMoreView;
	}

	/**
	 * Casts to View, so a LoadMoreView that is not a View throws ClassCastException here.
	 */
	public View getLoadMoreView() {
		return (View) loadMoreView;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * 加载完成
	 * @param isEmpty 列表数据是否为空
	 * @param hasMore 是否还有更多数据
	 */
	public final void onLoadComplete(boolean isEmpty, boolean hasMore) {
		loading = false;
		error = false;

		// An empty page sets isEnd, which stops further automatic loads even when hasMore is true.
		this.isEnd = isEmpty;
		this.hasMore = hasMore;

		if (loadMoreView != null) {
			loadMoreView.showResult(isEmpty, hasMore);
		}
	}

	/**
	 * 加载错误
	 */
	public void onLoadError(int errorCode, String message) {
		// isEnd and hasMore are left unchanged, so the next scroll to the bottom retries
		// automatically when they still allow it.
		loading = false;
		error = true;

		if (loadMoreView != null) {
			loadMoreView.showError(errorCode, message);
		}
	}

	/**
	 * 无数据
	 */
	public void onDataEmpty() {
		// Only the footer changes; the paging flags are untouched.
		if (loadMoreView != null) {
			loadMoreView.hideFooter();
		}
	}

	public interface LoadMoreListener {
		void onLoadMore();
	}

	public interface LoadMoreView {
		/**
		 * 显示正在加载
		 */
		void showLoading();

		void showError(int errorCode, String message);

		/**
		 * 显示加载更多提示, 可以通过 loadMoreListener 实现回调
		 * @param loadMoreListener
		 */
		void showLoadMoreHint(LoadMoreListener loadMoreListener);

		/**
		 * 显示加载结果
		 * @param isEnd 列表数据是否为空
		 * @param loadResult 是否还有更多数据
		 */
		void showResult(boolean isEnd, boolean loadResult);

		/**
		 * 隐藏加载提示，在没有任何数据的时候调用
		 */
		void hideFooter();
	}
}
