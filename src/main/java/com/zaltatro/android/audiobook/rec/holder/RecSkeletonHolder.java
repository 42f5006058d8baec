package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The loading skeleton row (view type 27) that the radio list shows in place of its header until
 * data is cached or the header is shown; its layout is drawn as it is and binds no data.
 */
public class RecSkeletonHolder extends AudioBookBaseViewHolder {

    public RecSkeletonHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
    }
}
