/*
 * Item decoration for a GridLayoutManager list. getItemOffsets gives horizontal gaps to items that
 * fill only part of a row, with separate values for rows of three and rows of four, and onDraw
 * paints a white rectangle behind children while the item-background skin is on. skinEnabled is
 * read at construction and changes only when refreshSkin is called, so callers have to call it
 * after a skin change.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Package-private and static; each instance reads it once when it computes edgeOffset, so a
     * later change affects only new instances.
     */
    static int spacingDp = 8; // 分隔线
    private int outerSpacing = DisplayUtil.dip2px(com.zaltatro.android.app.KGApplication.getContext(), 15.0f); // 第一列或者最后一列需要更大的间距
    private int innerSpacing = DisplayUtil.dip2px(KGApplication.getContext(), 1.0f); // 其他列的间距
    private int edgeOffset = DisplayUtil.dip2px(com.zaltatro.android.app.KGApplication.getContext(), spacingDp);
    private Paint paint;
    private boolean skinEnabled; // 皮肤颜色控制
    private int spanCount;

    public GridDividerDecoration(int spanCount) {
        this.spanCount = spanCount;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        skinEnabled = SkinUtils.isItemBackgroundSkin();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Returns early when the span size equals spanCount or is 0. The 0 check also keeps the divisions
        // below from dividing by zero.
        if (lp.getSpanSize() == spanCount || lp.getSpanSize() == 0) {
            // 全栏不做分隔
            return;
        }

        // Example: spanCount 12 and span size 4 give groupSize 3. A span index of 8 then gives groupIndex 2.
        int groupSize = spanCount / lp.getSpanSize();
        int groupIndex = lp.getSpanIndex() / lp.getSpanSize();

        // Three per row: the outer items get the wide outerSpacing on the screen side and the 1dp
        // innerSpacing toward the middle, and the middle item gets edgeOffset on both sides.
        if (groupSize == 3) {
            switch (groupIndex) {
                case 0:
                    outRect.left = outerSpacing;
                    outRect.right = innerSpacing;
                    break;
                case 1:
                    outRect.right = outRect.left = edgeOffset;
                    break;
                case 2:
                    outRect.left = innerSpacing;
                    outRect.right = outerSpacing;
                    break;
            }
        } else if (groupSize == 4) {
            switch (groupIndex) {
                case 0:
                    outRect.left = (int) (edgeOffset * 1.4f);
                    break;
                case 3:
                    outRect.right = (int) (edgeOffset * 1.4f);
                    break;
            }
        }
    }

    public void refreshSkin() {
        skinEnabled = SkinUtils.isItemBackgroundSkin();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();

        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, view types can't be looked up, so nothing is drawn.
        if (adapter == null) return;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int ap = parent.getChildAdapterPosition(child);
            if (skinEnabled) {
                int viewType = adapter.getItemViewType(ap);
                // Children of view type 2 are left unpainted.
                if (viewType != 2) {
                    Rect rect = new Rect();
                    // The rectangle reaches outerSpacing past each side of the child, which covers
                    // the horizontal offsets added in getItemOffsets, and keeps the child's own
                    // top and bottom.
                    rect.left = child.getLeft() - outerSpacing;
                    rect.top = child.getTop();
                    rect.right = child.getRight() + outerSpacing;
                    rect.bottom = child.getBottom();
                    c.drawRect(rect, paint);
                }
            }
        }
    }
}
