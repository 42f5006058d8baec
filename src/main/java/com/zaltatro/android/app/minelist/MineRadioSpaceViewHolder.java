/*
 * Sets the height of a spacer view inside a row from the row's view type. Type 13 gets 46dp, type
 * 14 gets 23dp and type 15 gets a dimension resource.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class MineRadioSpaceViewHolder extends KGBookRecRecyclerView.BookRecViewHolder {

    private View root;
    private View divider;
    private DelegateFragment fragment;


    public MineRadioSpaceViewHolder(View itemView, DelegateFragment fragment) {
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
        // The params are changed in place and set back so the new height takes effect.
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        if (item != null) {
            DiscoveryHeaderData data = (DiscoveryHeaderData) item.data;
            // Any other view type, or a null item, leaves the height unchanged, so a recycled view
            // keeps whatever height it had before.
            if (item.viewType == 13) {

                params.height = DisplayUtil.dp2px(fragment.getContext(), 46f);

            } else if (item.viewType == 14) {

                params.height = DisplayUtil.dp2px(fragment.getContext(), 23f);

            } else if (item.viewType == 15) {

                // This dimension is read directly in pixels rather than converted from dp.
                params.height = fragment.getResources().getDimensionPixelSize(R.dimen.c_);

            }
        }
        divider.setLayoutParams(params);
    }
}
