package com.zaltatro.common.msgcenter.activity.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the message-centre style list adapters: it keeps the rows' items and the context that
 * their views are made in; subclasses make and bind the row views.
 */
public abstract class BaseMessageAdapter<T> extends BaseAdapter {

    protected Context context;
    protected final List<T> datas = new ArrayList<>();

    public BaseMessageAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items with the given ones (none for null); the caller refreshes the list. */
    public void setItems(List<T> items) {
        datas.clear();
        if (items != null) {
            datas.addAll(items);
        }
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /** The item at the position; null outside the list. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
