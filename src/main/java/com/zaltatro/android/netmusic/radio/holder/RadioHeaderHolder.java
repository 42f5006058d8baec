package com.zaltatro.android.netmusic.radio.holder;

import android.view.View;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The header row of a category's radio list: the page's own header view (banner, tabs), which the
 * page fills itself. Binding only records the row's item and position.
 */
public class RadioHeaderHolder extends KGBookRecRecyclerView.BookRecViewHolder<Object> {
    protected final DelegateFragment fragment;

    public RadioHeaderHolder(View headerView, DelegateFragment fragment) {
        super(headerView);
        this.fragment = fragment;
    }
}
