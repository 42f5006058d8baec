package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager that survives an adapter changed behind its back: the layout pass that
 * finds the positions out of step is dropped instead of crashing the app.
 */
public class KGLinearLayoutManager extends LinearLayoutManager {

    public KGLinearLayoutManager(Context context) {
        super(context);
    }

    public KGLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("KGLinearLayoutManager", "layout out of step with the adapter", e);
        }
    }
}
