/*
 * Resizes a divider row from the item's expanded flag. When expanded, the divider height is 6 dp
 * converted to pixels for the fragment's context; otherwise it is 0, which collapses it. The base
 * refresh runs first with the same arguments.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class SpacerViewHolder extends KGRecyclerView.ViewHolder {

    private View itemView;
    private View divider;
    private DelegateFragment fragment;

    public SpacerViewHolder(View itemView, DelegateFragment frag) {
        super(itemView);
        this.itemView = itemView;
        this.fragment = frag;
        this.divider = itemView.findViewById(R.id.iby);
    }

    @Override
    public void refresh(Object item, int position) {
        // Items must be DiscoveryHeaderData; other types fail the cast.
        bindData((DiscoveryHeaderData) item, position);
    }

    public void bindData(DiscoveryHeaderData object, int position) {
        super.refresh(object, position);
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        if (object.expanded) {
            params.height = DisplayUtil.dip2px(fragment.getContext(), 6f);
        } else {
            params.height = 0;
        }
        // Reapplying the mutated params is what makes the new height take effect and triggers a
        // relayout.
        divider.setLayoutParams(params);
    }
}
