package com.zaltatro.android.app.eq.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with an optional header row before the items and an optional footer row after
 * them. View types: 1 an item, 2 the header, 3 the footer. Subclasses make each kind of holder
 * and bind the rows themselves.
 */
public abstract class HeaderFooterAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_FOOTER = 3;

    protected List<T> dataList;
    private final boolean hasHeader;
    private final boolean hasFooter;

    public HeaderFooterAdapter(List<T> dataList, boolean hasHeader, boolean hasFooter) {
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    protected abstract VH createItemViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract VH createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract VH createFooterViewHolder(LayoutInflater inflater, ViewGroup parent);

    /** The item shown at the adapter position; positions count the header when there is one. */
    public T getItem(int position) {
        return dataList.get(hasHeader ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        return dataList.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(inflater, parent);
        }
        if (viewType == TYPE_FOOTER) {
            return createFooterViewHolder(inflater, parent);
        }
        return createItemViewHolder(inflater, parent);
    }
}
