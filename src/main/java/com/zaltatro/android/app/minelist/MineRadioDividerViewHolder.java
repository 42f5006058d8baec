/*
 * Sizes a divider inside a row from the expanded flag of the row's header data. It is 6dp tall
 * when expanded and collapsed to zero height otherwise.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class MineRadioDividerViewHolder extends KGBookRecRecyclerView.BookRecViewHolder {

    private View root;
    private View divider;
    private DelegateFragment fragment;


    public MineRadioDividerViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.root = itemView;
        this.fragment = fragment;
        divider = itemView.findViewById(R.id.iby);
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        super.onBind(item, position);
        // The layout params are read, changed in place and set back, so the view lays out again
        // with the new height.
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        // With a null item the height is left as it was, which on a recycled view is the height
        // from its previous bind.
        if (item != null) {
            DiscoveryHeaderData data = (DiscoveryHeaderData) item.data;
            if (data.expanded) {
                params.height = DisplayUtil.dp2px(fragment.getContext(), 6f);
            } else {
                params.height = 0;
            }


        }
        divider.setLayoutParams(params);
    }
}
