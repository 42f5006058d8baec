package com.zaltatro.ktv.android.common.adapter.multi.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/** A row of a list of several item types; it finds the row's views once and keeps them. */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's view of this id (null when the row has none). */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public <T extends View> T findView(int viewId) {
        return getView(viewId);
    }
}
