/*
 * Adds horizontal and bottom spacing to items in a grid with two spans. Items that fill the full
 * width, or that report a span size of 0, get no offsets.
 */
package com.zaltatro.android.audiobook.detail.pay;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 2;//总列数

    /**
     * The outer edge gap is 0 dp, so items sit flush with the grid sides.
     */
    private int edgeSpacing = DisplayUtils.dip2px(KGApplication.getContext(), 0);//两列外侧边缘的间隔
    private int itemSpacing = DisplayUtils.dip2px(KGApplication.getContext(), 5);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        // A full-width item needs no column spacing. The zero check also prevents division by zero
        // in the two lines below.
        if (layoutParams.getSpanSize() == spanCount || layoutParams.getSpanSize() == 0) {
            return;
        }

        // For example, span size 1 gives 2 / 1 = 2 columns, and span index 1 gives column 1 / 1 =
        // 1, the right column.
        int horizontal = spanCount / layoutParams.getSpanSize();    //几列
        int vertical = layoutParams.getSpanIndex() / layoutParams.getSpanSize();    //第几列（从0开始）

        // Only a two-column layout gets offsets. Any other column count leaves outRect as it is.
        if (horizontal == 2) {  //2列
            if (vertical == 0) {  //第一列 右侧留出额外间隔
                outRect.left = edgeSpacing;
                outRect.right = itemSpacing;
            } else if (vertical == 1) { //第二列 左侧留出额外间隔
                outRect.left = itemSpacing;
                outRect.right = edgeSpacing;
            }
            // The bottom gap is twice the item gap, that is 10 dp.
            outRect.bottom = itemSpacing * 2; //底部间隔
        }
    }
}
