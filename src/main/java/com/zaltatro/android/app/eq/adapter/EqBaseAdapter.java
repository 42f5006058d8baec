package com.zaltatro.android.app.eq.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list of the sound-effect pages that ends in a footer row (type 1), such as a loading row or
 * an arrow. On its own it holds only the footer: subclasses add their rows ahead of it, give them
 * their own types and hand the footer's position and type back to this class.
 */
public abstract class EqBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_FOOTER = 1;

    /** The footer's holder, or null for another type: subclasses make the holders of their own types. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return null;
        }
        return onCreateFooterViewHolder(parent);
    }

    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        return TYPE_FOOTER;
    }

    /** The footer row. */
    @Override
    public int getItemCount() {
        return 1;
    }
}
