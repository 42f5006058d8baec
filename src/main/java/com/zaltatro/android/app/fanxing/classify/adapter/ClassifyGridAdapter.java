package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays the cells of a {@link ClassifyRoomAdapter} out in rows of {@link #getColumnCount()} cells,
 * side by side in equal widths; it follows the cell adapter's changes.
 */
public class ClassifyGridAdapter extends BaseAdapter {

    private final Context context;
    private final ClassifyRoomAdapter cells;

    public ClassifyGridAdapter(Context context, ClassifyRoomAdapter cells) {
        this.context = context;
        this.cells = cells;
        cells.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public int getColumnCount() {
        return cells.getColumnCount();
    }

    @Override
    public int getCount() {
        int columns = getColumnCount();
        return (cells.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int columns = getColumnCount();
        LinearLayout row = convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns
                ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        for (int column = 0; column < columns; column++) {
            int index = position * columns + column;
            View old = column < row.getChildCount() ? row.getChildAt(column) : null;
            View cell = index < cells.getCount()
                    ? cells.getView(index, old != null && old.getClass() == View.class ? null : old, row) : old;
            if (cell == null) {
                cell = new View(context);
            }
            cell.setVisibility(index < cells.getCount() ? View.VISIBLE : View.INVISIBLE);
            if (cell != old) {
                if (old != null) {
                    row.removeViewAt(column);
                }
                row.addView(cell, column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return row;
    }
}
