package com.zaltatro.android.netmusic.bills.songlist;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * A list adapter over data items of type T: subclasses make each row in getRowView, and tell the
 * row of each item in getItemPositions.
 */
public abstract class DataListAdapter<T> extends AbstractKGAdapter<T> {

    public DataListAdapter() {
        super();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    /** The row for the item at position, reusing convertView when given. */
    protected abstract View getRowView(int position, View convertView, ViewGroup parent);

    /** The row of each data item, in the order of getDatas(). */
    public abstract int[] getItemPositions();
}
