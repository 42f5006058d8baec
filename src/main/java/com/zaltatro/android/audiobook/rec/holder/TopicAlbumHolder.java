package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** A topic's albums row of the radio recommendations (view type 6): the row's item is kept for its clicks; the row's layout shows what the item's section gives it. */
public class TopicAlbumHolder extends AudioBookBaseViewHolder {

    public TopicAlbumHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        itemView.setOnClickListener(this);
    }
}
