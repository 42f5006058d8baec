/*
 * Sets vertical item offsets with separate values for an optional header, the first and last
 * content items and an optional footer. The values and the hasHeader and hasFooter flags are
 * fields of VerticalSpaceItemDecoration; the base offsets are computed first and then overwritten.
 */
package com.zaltatro.android.app.tabting.layout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.tabting.holder.TitleHolder;
import com.zaltatro.ktv.android.common.widget.VerticalSpaceItemDecoration;

public class HeaderFooterSpaceDecoration extends VerticalSpaceItemDecoration {

    public HeaderFooterSpaceDecoration(int space, int firstItemTopSpace, int hasHeaderSpace, int lastItemBottomSpace) {
        super(space, firstItemTopSpace, hasHeaderSpace, lastItemBottomSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.right = right;
        outRect.left = left;
        outRect.top = top;
        outRect.bottom = bottom;

        // 第一个Item是Header
        if (hasHeader && parent.getChildPosition(view) == 0) {
            outRect.top = headerTop;
            outRect.bottom = headerBottom;
        }

        // 第一个Item
        if (parent.getChildPosition(view) == (hasHeader ? 1 : 0)) {
            if (parent.getChildViewHolder(view) instanceof TitleHolder) {
                outRect.top = 0;
            } else {
                outRect.top = firstItemTop;
            }
            outRect.bottom = firstItemBottom;
        }
        // 最后一个Item
        else if (parent.getChildPosition(view) == parent.getAdapter().getItemCount() - (hasFooter ? 2 : 1)) {
            outRect.top = lastItemTop;
            outRect.bottom = lastItemBottom;
        }

        // 最后一个是Footer
        if (hasFooter && parent.getChildPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.top = footerTop;
            outRect.bottom = footerBottom;
        }
    }
}
