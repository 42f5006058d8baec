/*
 * Spacer row whose refresh forces the divider view to a fixed 8dp height, converted to pixels for
 * the screen density.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineDividerViewHolder extends KGRecyclerView.ViewHolder {

    private View dividerView;

    public MineDividerViewHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.iby);
    }

    @Override
    public void refresh(Object o, int pos) {
        // The height is set again on every refresh, so a recycled view is always reset. On a
        // density of 3 the divider is about 24 pixels tall.
        ViewGroup.LayoutParams layoutParams = dividerView.getLayoutParams();
        layoutParams.height = DisplayUtil.dipToPx(dividerView.getContext(), 8.0F);
        dividerView.setLayoutParams(layoutParams);
    }
}
