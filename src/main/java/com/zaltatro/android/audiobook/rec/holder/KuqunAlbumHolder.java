package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** A group-chat (kuqun) albums row of the radio recommendations (view type 7): the row's item is kept for its clicks. */
public class KuqunAlbumHolder extends AudioBookBaseViewHolder {

    public KuqunAlbumHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        itemView.setOnClickListener(this);
    }
}
