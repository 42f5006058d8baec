package com.zaltatro.android.common.adapter;

import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.List;

/**
 * A list adapter over a list of items of one type; subclasses make the rows. It is an
 * {@link AbstractKGAdapter}, so pages that hold their lists' adapters as that type take it too.
 */
public abstract class BaseListAdapter<T> extends AbstractKGAdapter<T> {

    public BaseListAdapter() {
        super();
    }

    public BaseListAdapter(List<T> datas) {
        super(datas);
    }

    /** Shows the given items in place of the old ones. */
    public void setDatas(List<T> items) {
        setData(items);
        notifyDataSetChanged();
    }

    public void addDatas(List<T> items) {
        if (items != null) {
            addData(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        clearData();
        notifyDataSetChanged();
    }
}
