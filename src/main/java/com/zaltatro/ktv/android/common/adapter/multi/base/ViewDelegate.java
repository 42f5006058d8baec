package com.zaltatro.ktv.android.common.adapter.multi.base;

/** One item type of a list of several types: its layout, which items it shows, and how it binds them. */
public interface ViewDelegate<T> {
    int getLayoutId();

    boolean isForViewType(T item, int position);

    void bind(ViewHolder holder, T item, int position);
}
