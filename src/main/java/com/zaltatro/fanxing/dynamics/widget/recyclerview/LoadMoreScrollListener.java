/*
 * Calls onLoadMore when scrolling comes to rest with the last adapter item visible. onScrolled
 * records the last visible position for the layout manager in use, taking the highest across spans
 * for a staggered grid. onScrollStateChanged then compares that stored position with the item
 * count. The stored position starts at 0 and is only refreshed by onScrolled; subclasses supply
 * the loading in onLoadMore.
 */
package com.zaltatro.fanxing.dynamics.widget.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private String tag = getClass().getSimpleName();
    private boolean isEnabled = false;

    private int scrollState = 0;

    private int lastVisiblePosition = 0;
    /**
     * Fixed by the first onScrolled call; later calls cast the layout manager to this type without
     * checking it again.
     */
    protected LayoutManagerType layoutType;
    private int[] staggeredPositions;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if(layoutType == null){
            if (lm instanceof LinearLayoutManager) {
                layoutType = LayoutManagerType.LINEAR;
            } else if (lm instanceof GridLayoutManager) {
                layoutType = LayoutManagerType.GRID;
            } else if (lm instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutManagerType.STAGGERED_GRID;
            } else {
                // Any other layout manager throws on the first scroll.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) lm;
                // The array is allocated once, with a size taken from lm.getSpanCount(), and reused on later
                // scrolls.
                if (staggeredPositions == null) {
                    staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredPositions);
                lastVisiblePosition = this.findMaxPosition(staggeredPositions);
                break;
            default:
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int visibleItems = lm.getChildCount();
        // With 20 items, a stored position of 19 triggers the load. visibleItems > 0 stops an
        // empty list from firing, since 0 items gives a last index of -1 and 0 >= -1 would pass.
        // Each return to idle at the end calls onLoadMore again, so subclasses must cope with
        // repeat calls.
        int totalItems = lm.getItemCount();
        // Idle with the last item visible
        if (visibleItems > 0 && scrollState == 0 && lastVisiblePosition >= (totalItems - 1)) {
            onLoadMore();
        }
    }

    /**
     * Returns the largest entry, so positions must hold at least one value; for {7, 9, 8} it
     * returns 9.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            if(value > max)max = value;
        }
        return max;
    }

    // Overridden by subclasses to load the next page
    public void onLoadMore() {

    }

    public enum LayoutManagerType {
        LINEAR,
        GRID,
        STAGGERED_GRID,
    }
}
