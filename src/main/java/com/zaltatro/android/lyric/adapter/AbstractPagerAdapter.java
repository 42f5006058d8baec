package com.zaltatro.android.lyric.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Makes the page at position and adds it to the container; the adapter's pages are made here
     * (or in an override of instantiateItem).
     */
    public Object instantiatePage(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiatePage(container, position);
    }

    /** Takes the page (its view) out of the container. */
    public void destroyPage(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyPage(container, position, object);
    }

    /** Whether the view is the page that instantiatePage returned (by default the page is its view). */
    public boolean isPageFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return isPageFromObject(view, object);
    }
}
