/*
 * Base class for one item class's binder in a MultiTypeAdapter. Subclasses must create and bind
 * view holders. The other hooks default to doing nothing, to an item id of -1, and to false from
 * onFailedToRecycleView.
 */
package com.zaltatro.android.app.miniapp.widget.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {

    /**
     * This field is package-private, so code in this package can set the owning adapter.
     */
    MultiTypeAdapter adapter;

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected void onViewRecycled(VH holder){

    }

    protected long getItemId(T item) {
        return -1L;
    }

    protected abstract void bindViewHolder(VH holder, T item);

    /**
     * Payloads are ignored by default, so a partial update rebinds the whole holder through
     * bindViewHolder.
     */
    protected void onBindViewHolder(VH holder, T item, List<Object> payloads) {
        bindViewHolder(holder, item);
    }

    protected void onViewAttachedToWindow(VH holder){

    }

    protected boolean onFailedToRecycleView(VH holder) {
        return false;
    }

    protected void onViewDetachedFromWindow(VH holder) {

    }

}
