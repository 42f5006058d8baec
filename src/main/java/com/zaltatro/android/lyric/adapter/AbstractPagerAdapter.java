package com.zaltatro.android.lyric.adapter;

import android.support.v4.view.PagerAdapter;

import com.zaltatro.android.common.utils.DataChecks;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPagerAdapter<T> extends PagerAdapter {

    protected ArrayList<T> items = new ArrayList<T>();

    public AbstractPagerAdapter() {

    }

    public AbstractPagerAdapter(List<T> item) {
        setItems(item);
    }

    /**
     * Runs before every replacement of items; subclasses may override it.
     */
    protected void prepareUpdate() {
        DataChecks.check();
    }

    public void setItems(List<T> lists) {
        prepareUpdate();
        items.clear();
        // A null list leaves the adapter empty.
        if (lists != null) {
            items.addAll(lists);
        }
    }

    public ArrayList<T> getItems() {
        // Returns the internal list itself; changes to it alter the adapter's contents.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItem(final int position) {
        // Out-of-range positions return null instead of throwing.
        return (position < 0 || position >= items.size()) ? null : items.get(position);
    }
}
