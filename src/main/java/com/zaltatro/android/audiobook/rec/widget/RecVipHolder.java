/*
 * Casts its item to RadioItem and passes it to the base bind, setting no views or listeners of its
 * own.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class RecVipHolder extends AudioBookBaseViewHolder {
    public RecVipHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
    }

    @Override
    public void bind(Object data, int pos) {
        bindRecItem((RadioItem) data, pos);
    }

    public void bindRecItem(RadioItem data, int pos) {
        super.bind(data, pos);
    }
}
