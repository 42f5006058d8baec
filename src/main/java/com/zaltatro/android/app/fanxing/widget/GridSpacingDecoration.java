/*
 * Gives items in a grid horizontal offsets so that every gap between columns equals spacing, and
 * optionally adds the same spacing at the outer edges and between rows.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * @param spanCount   列数
     * @param spacing     间距，单位px
     * @param includeEdge 是否包含边界
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Falls back to the layout position when the adapter position is not available.
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view);
        }
        int column = position % spanCount;

        if (includeEdge) {
            // Example with 3 columns and spacing 30 including edges: left/right are 30/10, 20/20
            // and 10/30, so neighbours add up to 30 and both outer edges get 30. Without edges:
            // 0/20, 10/10 and 20/0. Integer division rounds down when spacing does not divide
            // evenly.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
