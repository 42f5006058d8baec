/*
 * Base for list adapters whose rows come from one ArrayList kept for the adapter's lifetime;
 * subclasses supply the row views, and setItems swaps the contents and then tells attached views
 * to redraw.
 */
package com.zaltatro.fanxing.allinone.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    public boolean changed = false;
    protected ArrayList<T> items;

    public int getCount() {
        return this.items.size();
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    /**
     * Positions outside the list give null rather than throwing.
     */
    public T getItem(int i) {
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public ArrayListAdapter() {
        ArrayList<T> arrayList = new ArrayList<>();
        this.items = arrayList;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so later
     * edits to the argument do not reach the adapter; null simply empties it.
     */
    public void setItems(List<T> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
