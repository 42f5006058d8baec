package com.zaltatro.shortvideo.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even space between the cells of a short-video grid: spacing pixels between two columns and
 * between two rows, none along the grid's outer edges. A list that is not a grid gets the space
 * below each item.
 */
public class SvGridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SvGridSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, spacing);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanSize() >= spanCount) {
            // A full-width item (a header) keeps its width.
            return;
        }
        int column = params.getSpanIndex();
        // Each column gives up the same width: e.g. 2 columns and 10 px give 0/5 and 5/0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) > 0 ? spacing : 0;
    }
}
