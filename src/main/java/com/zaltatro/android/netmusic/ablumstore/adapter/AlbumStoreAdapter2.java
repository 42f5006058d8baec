package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Lays the cells of a data adapter out as a grid in a list: each row of this adapter holds
 * {@link #getColumnCount()} cells of the data adapter, side by side with horizontalSpace between
 * them and verticalSpace under each row (the last row too when spaceLastRow). The first row can
 * get extra space above it and the last row below it (header and footer space).
 */
public class AlbumStoreAdapter2<T> extends BaseAdapter {
    static final int COLUMNS = 3;

    private final DelegateFragment fragment;
    private final BaseListAdapter<T> dataAdapter;
    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean spaceLastRow;
    private int headerSpace;
    private int footerSpace;
    private int paddingLeft;
    private int paddingRight;

    public AlbumStoreAdapter2(DelegateFragment fragment, BaseListAdapter<T> dataAdapter,
                              int horizontalSpace, int verticalSpace, boolean spaceLastRow) {
        this.fragment = fragment;
        this.dataAdapter = dataAdapter;
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.spaceLastRow = spaceLastRow;
    }

    public BaseListAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    public int getColumnCount() {
        return COLUMNS;
    }

    public void setHeaderSpace(int headerSpace) {
        this.headerSpace = headerSpace;
    }

    public void setFooterSpace(int footerSpace) {
        this.footerSpace = footerSpace;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    @Override
    public int getCount() {
        return (dataAdapter.getCount() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public Object getItem(int position) {
        return dataAdapter.getItem(position * COLUMNS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == COLUMNS) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        boolean first = position == 0;
        boolean last = position == getCount() - 1;
        int bottom = (!last || spaceLastRow) ? verticalSpace : 0;
        row.setPadding(paddingLeft, first ? headerSpace : 0, paddingRight, bottom + (last ? footerSpace : 0));
        for (int column = 0; column < COLUMNS; column++) {
            int index = position * COLUMNS + column;
            View old = row.getChildCount() > column ? row.getChildAt(column) : null;
            View cell;
            if (index < dataAdapter.getCount()) {
                cell = dataAdapter.getView(index, old != null && old.getTag() == null ? old : null, row);
            } else {
                cell = new View(parent.getContext());
                cell.setTag(Boolean.TRUE);
                cell.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = column == 0 ? 0 : horizontalSpace;
            if (old != cell) {
                if (old != null) {
                    row.removeViewAt(column);
                }
                row.addView(cell, column, params);
            } else {
                cell.setLayoutParams(params);
            }
        }
        return row;
    }
}
