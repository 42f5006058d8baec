/*
 * Spaces out grid items that sit four to a row. On a dark skin, it also paints a white block
 * behind each child whose view type is not 2. The spacings are 15dp and 10dp, converted once per
 * instance. Whether to paint is read from the skin once, in the constructor.
 */
package com.zaltatro.android.audiobook.category.filter.panel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtil;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing = DisplayUtil.dipToPx(KGApplication.getContext(), 15.0F);
    private int horizontalSpacing = DisplayUtil.dipToPx(KGApplication.getContext(), 10.0F);
    private int spanCount;
    private Paint paint;
    private boolean drawDividers;

    public GridSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
        paint = new Paint();
        paint.setColor(0xFFffffff);
        drawDividers = SkinUtils.isDarkSkin();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Besides skipping full-width items, the span-size-0 check keeps the division below from
        // dividing by zero.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Items whose span size equals spanCount or is 0 get no offsets.
        if (params.getSpanSize() == spanCount || params.getSpanSize() == 0)
            return;
        //每行的格子数目
        int num = spanCount / params.getSpanSize();
        int row = params.getSpanIndex() / params.getSpanSize();
        // Example: spanCount 4 with span size 1 gives 4 cells per row, so each side gets half of
        // 10dp and the bottom gets 15dp. Span size 2 gives 2 per row and no offsets.
        if (num == 4) {
            //一行四个格子
            outRect.left = horizontalSpacing / 2;
            outRect.right = horizontalSpacing / 2;
            outRect.bottom = verticalSpacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter no view types can be read, so nothing is drawn.
        if (adapter == null)
            return;
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // 深色皮肤下给非类型 2 的条目铺底色
            if (drawDividers && adapter.getItemViewType(position) != 2) {
                // A decoration's onDraw paints beneath the children, so this block sits behind the
                // item. It reaches verticalSpacing past each side, which more than covers the
                // half-spacing side offsets.
                Rect rect = new Rect();
                rect.left = child.getLeft() - verticalSpacing;
                rect.top = child.getTop();
                rect.right = child.getRight() + verticalSpacing;
                rect.bottom = child.getBottom();
                c.drawRect(rect, paint);
            }
        }
    }
}
