package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The rolling point row at the top of the radio recommendations (view type 0): the row's item is kept for its clicks. */
public class PointRollHolder extends AudioBookBaseViewHolder {

    public PointRollHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        itemView.setOnClickListener(this);
    }
}
