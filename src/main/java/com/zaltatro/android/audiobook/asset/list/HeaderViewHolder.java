package com.zaltatro.android.audiobook.asset.list;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The header row of a program list (view type 16): it holds the header view set on the adapter,
 * which shows itself, so there is nothing to bind.
 */
public class HeaderViewHolder extends AudioBookBaseHolder {

    public HeaderViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
    }
}
