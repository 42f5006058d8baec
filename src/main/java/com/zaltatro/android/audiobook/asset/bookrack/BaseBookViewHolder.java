/*
 * Base holder for shelf rows: it keeps the owning fragment and that fragment's activity for
 * subclasses and offers a generic view lookup inside the row.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

/**
 * 书架ViewHolder基类
 */
public abstract class BaseBookViewHolder<T> extends KGCommRecyclerView.ViewHolder<T> {

    protected DelegateFragment fragment;
    protected Activity activity;

    public BaseBookViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        // The activity stays null when no fragment is given.
        if (this.fragment != null) {
            activity = fragment.getActivity();
        }
    }

    public <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // later used.
        return itemView != null ? (T) itemView.findViewById(id) : null;
    }
}
