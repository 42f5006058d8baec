/*
 * A RecyclerView adapter base that keeps its rows in one list it owns. The mutators change that
 * list in place and none of them calls a notify method, so callers must notify the adapter after
 * each change.
 */
package com.zaltatro.android.audiobook.widget;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.common.utils.DataChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * 泛型列表Adapter请继承此类
 */
public abstract class TypedListAdapter<T> extends RecyclerView.Adapter {
    protected ArrayList<T> items;

    public TypedListAdapter() {
        items = new ArrayList<T>();
    }

    protected void assertMainThread() {
        DataChecks.assertMainThread();
    }

    public void setItems(List<T> items) {
        assertMainThread();

        final ArrayList<T> ai = this.items;
        // Passing the adapter's own list returns early, because clearing it first would also empty
        // the source. A null list just clears the rows.
        if (ai == items) return;

        ai.clear();
        if (items != null) {
            ai.addAll(items);
        }
    }

    public void addItems(List<T> items) {
        assertMainThread();

        if (items == null || items.size() <= 0) return;

        final ArrayList<T> ai = this.items;
        ai.addAll(items);
    }

    public void insertItems(int position, List<T> items) {
        assertMainThread();

        // A position equal to the size appends. Positions outside 0..size are ignored without
        // error.
        if (position < 0 || position > this.items.size()) return;

        if (items == null || items.size() <= 0) return;

        this.items.addAll(position, items);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Shallow copy: the list is new, but the items are shared with the adapter.
     */
    public ArrayList<T> copyItems() {
        return (ArrayList<T>) getItems().clone();
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
