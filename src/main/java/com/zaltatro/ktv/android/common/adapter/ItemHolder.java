package com.zaltatro.ktv.android.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one list row, looked up once by id when the row is made and kept in its tag.
 */
public class ItemHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ItemHolder(View itemView, int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                views.put(id, itemView.findViewById(id));
            }
        }
    }

    /** The row's view of that id, as it was found when the row was made; null if not listed. */
    public View getView(int id) {
        return views.get(id);
    }

    public View findView(int id) {
        return getView(id);
    }
}
