/*
 * Adds topSpacing pixels above every RecyclerView item except the one at position 0, so the gaps
 * appear only between items.
 */
package com.zaltatro.android.app.remixflutter.comment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    private int topSpacing;

    public SpaceItemDecoration2(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildPosition(view) != 0) {
            outRect.top = topSpacing;
        }
    }
}
