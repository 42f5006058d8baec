/*
 * Spacer row, created by ChannelRecAdapter for view type 16, that sets a fixed gap height on each
 * bind.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

public class RadioSpaceViewHolder extends AudioBookBaseViewHolder {
    private View contentView;
    private DelegateFragment fragment;
    private View spaceView;

    public RadioSpaceViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        contentView = itemView;
        this.fragment = fragment;
        spaceView = itemView.findViewById(R.id.iby);
    }

    @Override
    public void bind(Object item, int position) {
        bindRadioItem((RadioItem) item, position);
    }

    public void bindRadioItem(RadioItem item, int position) {
        super.bind(item, position);
        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        // A non-null item sets the spacer to 15 dp converted to pixels for the current display. A
        // null item leaves the existing height, and the params are reapplied either way.
        if (item != null) {
            layoutParams.height = DisplayUtil.dip2px(fragment.getContext(), 15.0F);
        }
        spaceView.setLayoutParams(layoutParams);
    }
}
