package com.zaltatro.android.common.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of items of one type; subclasses make the rows. */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mDatas;

    public BaseListAdapter() {
        this(null);
    }

    public BaseListAdapter(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Shows the given items in place of the old ones. */
    public void setDatas(List<T> items) {
        mDatas = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void addDatas(List<T> items) {
        if (items != null) {
            mDatas.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
