package com.zaltatro.android.app.eq.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list scrolls near its end. Pages are counted from 1 (the page the
 * list was filled with); {@link #isLoadMoreAllowed} gets the page to load and answers whether a
 * load was started. While a load runs no other page is asked for: the lock is released when the
 * list grows, or by {@link #onLoadFinished()} when the load failed (the same page is asked again).
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 3;

    private LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal;
    private boolean loading;

    /**
     * @param page           the page to load (2 for the first load-more)
     * @param totalItemCount the rows the list holds now
     * @return true when the load of that page was started
     */
    public abstract boolean isLoadMoreAllowed(int page, int totalItemCount, RecyclerView recyclerView);

    /** The layout manager of the list this listener is added to. */
    public void attach(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /** Starts over from page 1, for a list filled anew. */
    public void reset() {
        currentPage = 1;
        previousTotal = 0;
        loading = false;
    }

    /** Releases the lock after a load that added nothing; the same page is asked for again. */
    public void onLoadFinished() {
        if (loading) {
            loading = false;
            if (currentPage > 1) {
                currentPage--;
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (layoutManager == null || dy < 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        if (loading) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible < 0 || lastVisible + VISIBLE_THRESHOLD < totalItemCount - 1) {
            return;
        }
        if (isLoadMoreAllowed(currentPage + 1, totalItemCount, recyclerView)) {
            currentPage++;
            previousTotal = totalItemCount;
            loading = true;
        }
    }
}
