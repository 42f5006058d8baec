/*
 * Keeps a typed list of shelf items for a recycler adapter. Its mutators copy, append, insert or
 * remove entries, must run on the main thread, and skip null or out-of-range input instead of
 * throwing. Reads go through getItem, which returns null for bad positions, and getCount reports
 * only the data size. The header and footer checks ask the recycler view the adapter is attached
 * to, so both return false until one is set.
 */
package com.zaltatro.android.audiobook.asset.bookrack;

import android.content.Context;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架Adapter基类
 */
public abstract class BaseBookAdapter<T> extends KGCommRecyclerView.Adapter {

    /**
     * Owned by the adapter: setItems copies into this list rather than replacing the reference, so
     * subclasses and getItems callers keep seeing the same list object.
     */
    protected ArrayList<T> items = new ArrayList<>();

    public BaseBookAdapter(Context context) {

    }

    protected void assertMainThread() {
        DataChecks.assertMainThread();
    }

    public void setItems(List<T> items) {
        assertMainThread();
        // Without this check, passing the adapter's own list (for example from getItems) would
        // clear it before addAll and leave it empty.
        if (this.items == items) {
            return;
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void appendItems(List<T> items) {
        assertMainThread();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void addItem(T item) {
        assertMainThread();
        if (item != null) {
            this.items.add(item);
        }
    }

    public void insertItems(int index, List<T> items) {
        assertMainThread();
        // An index equal to the size is accepted and appends at the end: with 3 items, indexes 0
        // to 3 are valid.
        if (index >= 0 && index <= this.items.size() && items != null && items.size() > 0) {
            this.items.addAll(index, items);
        }
    }


    public void removeItem(T item) {
        assertMainThread();
        if (item != null) {
            this.items.remove(item);
        }
    }


    public void removeItemAt(int index) {
        assertMainThread();
        if (index >= 0 && index < this.items.size()) {
            this.items.remove(index);
        }
    }

    public void clearItems() {
        assertMainThread();
        this.items.clear();
    }

    /**
     * Returns the live backing list, so changes made through it skip the main-thread assertion.
     */
    public ArrayList<T> getItems() {
        return this.items;
    }

    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    /** Whether the adapter position is in the header area of the view this adapter is set on. */
    public boolean isHeader(int position) {
        KGRecyclerView view = getRecyclerView();
        return view != null && position < view.headerAreaCount();
    }

    /** Whether the adapter position is in the footer area of the view this adapter is set on. */
    public boolean isFooter(int position) {
        KGRecyclerView view = getRecyclerView();
        // Footer positions start after the headers and the data. With 2 headers and 5 items,
        // position 7 and later count as footer, but only when the view has a footer area.
        return view != null && view.footerAreaCount() > 0 && position >= view.headerAreaCount() + getCount();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when entries before it are inserted or
        // removed.
        return position;
    }
}
