/*
 * Pads staggered-grid items horizontally: column 0 gets 15dp on its left and 6dp on its right, any
 * other column 6dp left and 15dp right, so with two columns the gap between them is 12dp. Items
 * must carry StaggeredGridLayoutManager layout params.
 */
package com.zaltatro.android.aiRead;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing = DisplayUtil.dip2px(KGApplication.getContext(),15f);
    private int innerSpacing = DisplayUtil.dip2px(KGApplication.getContext(), 6f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = params.getSpanIndex();

        // Full-span items get no horizontal offset from this decoration.
        if (!params.isFullSpan()) {
            if (spanIndex == 0) {
                outRect.left = edgeSpacing;
                outRect.right = innerSpacing;
            } else {
                outRect.left = innerSpacing;
                outRect.right = edgeSpacing;
            }
        }
    }
}
