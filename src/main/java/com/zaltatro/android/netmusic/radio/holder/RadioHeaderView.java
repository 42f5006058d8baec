package com.zaltatro.android.netmusic.radio.holder;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The radio list's own header row (view type 1), inflated by the adapter; binding records the
 * row's item and position, the page fills the header itself.
 */
public class RadioHeaderView extends AudioBookBaseViewHolder {

    public RadioHeaderView(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
    }
}
