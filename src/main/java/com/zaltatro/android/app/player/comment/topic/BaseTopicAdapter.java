package com.zaltatro.android.app.player.comment.topic;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter of the topic pickers' result lists (MVs, albums ...): it holds the rows' items,
 * which setData replaces and addData extends (the next page); a subclass draws one row.
 */
public abstract class BaseTopicAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    /** Shows the given items in place of the ones shown; null shows none. */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Adds the next page of items after the ones shown. */
    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<T> getDatas() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
