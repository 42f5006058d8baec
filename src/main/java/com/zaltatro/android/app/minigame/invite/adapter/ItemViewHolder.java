package com.zaltatro.android.app.minigame.invite.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the invite lists: the adapter hands it its entry, which it shows.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
