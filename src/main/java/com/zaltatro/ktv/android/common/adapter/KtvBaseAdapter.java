package com.zaltatro.ktv.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of the ktv pages. A row's view comes from {@link #getLayout}, its views named by
 * {@link #getFindViewByIDs} are found once into an {@link ItemHolder}, and {@link #renderData}
 * fills them for the item at the position.
 */
public class KtvBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final List<T> items = new ArrayList<>();

    public KtvBaseAdapter() {
    }

    public KtvBaseAdapter(Context context) {
        this.mContext = context;
    }

    /** The ids of the row's views that renderData reads through the holder. */
    public int[] getFindViewByIDs(int viewType) {
        return new int[0];
    }

    /** A new row view of the view type. */
    public View getLayout(LayoutInflater inflater, int viewType) {
        return null;
    }

    /** Fills the row for the item at the position. */
    public void renderData(int position, View convertView, ItemHolder holder) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemT(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemT(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    /** Shows these items in place of the old ones. */
    public void setList(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Adds these items after the ones shown. */
    public void addData(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Drops the items without redrawing the list yet. */
    public void clearWithOutNotify() {
        items.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
            int viewType = getItemViewType(position);
            Context context = mContext != null ? mContext : parent.getContext();
            convertView = getLayout(LayoutInflater.from(context), viewType);
            holder = new ItemHolder(convertView, getFindViewByIDs(viewType));
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        renderData(position, convertView, holder);
        return convertView;
    }
}
