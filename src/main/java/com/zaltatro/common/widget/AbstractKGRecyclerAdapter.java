package com.zaltatro.common.widget;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A KGRecyclerView adapter over a list of items: the rows show {@link #mDatas}, each bound through
 * its holder's refresh.
 */
public abstract class AbstractKGRecyclerAdapter<T> extends KGRecyclerView.Adapter {

    protected ArrayList<T> mDatas = new ArrayList<>();

    public AbstractKGRecyclerAdapter() {
    }

    /** Starts with a copy of the given items. */
    public AbstractKGRecyclerAdapter(List<T> datas) {
        setData(datas);
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    /** A copy of the items shown, that later changes of the rows leave as it is. */
    public ArrayList<T> copyDatas() {
        return new ArrayList<>(mDatas);
    }

    public T getItem(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public int getDataCount() {
        return getCount();
    }

    /** Shows these items in place of the ones shown. */
    public void setData(List<T> datas) {
        mDatas = new ArrayList<>();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** Shows the array's items in place of the ones shown; null shows none. */
    public void setData(T[] datas) {
        setData(datas == null ? null : java.util.Arrays.asList(datas));
    }

    public void addData(List<T> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(T data) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.add(data);
        notifyDataSetChanged();
    }

    /** Shows data in place of the item at position; a position outside the items changes nothing. */
    public void updateItemObject(int position, T data) {
        if (mDatas != null && position >= 0 && position < mDatas.size()) {
            mDatas.set(position, data);
            notifyItemChanged(position);
        }
    }

    public void insertData(int start, List<T> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.addAll(Math.max(0, Math.min(start, mDatas.size())), datas);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (mDatas != null && position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeData(T data) {
        if (mDatas != null && mDatas.remove(data)) {
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        holder.refresh(getItem(position), position);
    }
}
