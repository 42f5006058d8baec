/*
 * Sets item offsets for a RecyclerView grid. Columns get equal gaps between them, and the outer
 * edges get no gap. Each item gets the configured top and bottom spacing, except that the first
 * row gets no top spacing and the rows treated as last get no bottom spacing. The setters return
 * this, so they can be chained after the constructor.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 3;
    private int spacing;
    private int topSpacing;
    private int bottomSpacing;

    /**
     * @param spacing list的跟列的间距
     */
    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public GridSpacingItemDecoration setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public GridSpacingItemDecoration setVerticalSpacing(int topSpacing, int bottomSpacing) {
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;
        int position = parent.getChildLayoutPosition(view);
        // This is the adapter item count, not the number of attached child views. isLastRow treats the
        // final spanCount positions of that count as the last row.
        int count = state.getItemCount();
        if (isFirstRow(position)) { //处理第一行
            outRect.top = 0;
        }
        if (isLastRow(position, count)) { //处理最后一行
            outRect.bottom = 0;
        }
        // Each column gives up avg pixels in total. With spanCount 3 and spacing 30, avg is 20:
        // column 0 gets left 0 and right 20, column 1 gets 10 and 10, and column 2 gets 20 and 0.
        // Each gap between columns is then 30.
        float avg = (spanCount - 1) * spacing * 1.0f / spanCount;
        // The column is taken as position % spanCount, which holds only when every item takes one
        // span and items fill rows in order.
        outRect.left = (int) (position % spanCount * (spacing - avg));
        outRect.right = (int) (avg - position % spanCount * (spacing - avg));
    }

    boolean isFirstRow(int position) {
        return position < spanCount;
    }

    /**
     * With count 7 and spanCount 3, positions 4, 5 and 6 pass this test, so 4 and 5 also lose
     * their bottom spacing even though 6 is alone in the final row.
     */
    boolean isLastRow(int position, int count) {
        return count - position <= spanCount;
    }
}
