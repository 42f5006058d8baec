/*
 * Binds a section status row whose bottom spacing depends on the data's type. Its clicks are
 * forwarded to the radio tab fragment with that type.
 */
package com.zaltatro.android.app.minelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.minelist.widget.MineRadioLoadingStatusLayout;
import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;

public class MineRadioLoadingViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements MineRadioLoadingStatusLayout.OnStatusClickListener {
    private DelegateFragment fragment;
    private MineRadioLoadingStatusLayout statusLayout;
    private MineRadioData data;

    public MineRadioLoadingViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        statusLayout = (MineRadioLoadingStatusLayout) itemView;
        statusLayout.setItemClickListener(this);
    }

    @Override
    public void onBind(Object item, int position) {
        MineRadioItem baseItem = (MineRadioItem) item;
        bindData(baseItem, position);
    }

    public void bindData(MineRadioItem item, int position) {
        super.onBind(item, position);
        // Expects a non-null item whose data is MineRadioData, because the type is read without a
        // null check.
        data = (MineRadioData) item.data;
        this.statusLayout.setTitleType(data.type);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The margin is reset to zero first because the params belong to a possibly recycled view
        // and would otherwise keep the last row's margin.
        layoutParams.bottomMargin = 0;
        // Types 11, 15 and 16 get a 1dp margin and type 17 gets 2dp. For example, type 15 ends at
        // 1dp while type 12 stays at 0.
        if (data.type == 11
                || data.type == 15
                || data.type == 16) {

            layoutParams.bottomMargin = DisplayUtils.dpToPx(1f);
        }
        if (data.type != 12
                && data.type != 13) {
            int type = data.type;
        }
        if (data.type == 17) {
            layoutParams.bottomMargin = DisplayUtils.dpToPx(2f);
        }

        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Uses the type stored at the last bind, so a click acts on the section currently shown, and
     * only after a network check passes.
     */
    @Override
    public void onStatusClick(int status, int action) {
        // 只有电台tab才可以点击
        if (fragment instanceof MineRadioTabFragment && DisplayUtils.checkNetwork(itemView.getContext())) {
            ((MineRadioTabFragment) fragment).onSectionClick(data.type);
        }
    }
}
