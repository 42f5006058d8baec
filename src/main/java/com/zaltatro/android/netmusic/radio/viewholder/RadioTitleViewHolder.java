package com.zaltatro.android.netmusic.radio.viewholder;

import android.view.View;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The title row of a radio or book list: the page's own header view, which the page fills itself.
 * Binding only records the row's item and position.
 */
public class RadioTitleViewHolder extends KGBookRecRecyclerView.BookRecViewHolder<Object> {
    protected final DelegateFragment fragment;

    public RadioTitleViewHolder(View headerView, DelegateFragment fragment) {
        super(headerView);
        this.fragment = fragment;
    }
}
