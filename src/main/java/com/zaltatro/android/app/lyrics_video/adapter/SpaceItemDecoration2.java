package com.zaltatro.android.app.lyrics_video.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Offsets for items laid out left to right. Only the left and right sides of the rect are set
 * here.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    protected int edgeSpacing;
    private int itemSpacing;

    public SpaceItemDecoration2(int edgeSpacing, int itemSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.itemSpacing = itemSpacing;
    }

    // Edge spacing before the first item and after the last one, item spacing between items.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A one-item list matches position 0 first, so its item gets both left and right edge
        // spacing there.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgeSpacing;
            if (parent.getAdapter().getItemCount() == 1) {
                outRect.right = edgeSpacing;
            }
        } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing;
            outRect.left = itemSpacing;
        } else {
            outRect.left = itemSpacing;
        }
    }

}
