package com.zaltatro.ktv.android.common.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that can show its items as a grid: with a grid adapter set, each row holds numColumns
 * items of the wrapped adapter, spaced horizontally by horizontalSpacing, with leftSpacing and
 * rightSpacing at the row's edges and verticalSpacing between rows.
 */
public class KtvGridListView extends ListView {

    private int numColumns = 1;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int leftSpacing;
    private int rightSpacing;
    private RowAdapter rowAdapter;

    public KtvGridListView(Context context) {
        super(context);
    }

    public KtvGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        refreshRows();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        refreshRows();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        refreshRows();
    }

    public void setLeftSpacing(int leftSpacing) {
        this.leftSpacing = leftSpacing;
        refreshRows();
    }

    public void setRightSpacing(int rightSpacing) {
        this.rightSpacing = rightSpacing;
        refreshRows();
    }

    /** The screen's configuration changed: the rows are laid out again for the new width. */
    public void setConfigChange(boolean configChange) {
        if (configChange) {
            refreshRows();
            requestLayout();
        }
    }

    public void scrollToTop() {
        setSelection(0);
    }

    /** Shows the adapter's items numColumns to a row. */
    public void setGridAdapter(ListAdapter adapter) {
        if (rowAdapter != null) {
            rowAdapter.items.unregisterDataSetObserver(rowAdapter.observer);
        }
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        setAdapter(rowAdapter);
    }

    private void refreshRows() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof RowAdapter) {
            ((RowAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Groups the items of the wrapped adapter into rows of numColumns. */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;
        private DataSetObserver observer;

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer = new DataSetObserver() {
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

        @Override
        public int getCount() {
            return (items.getCount() + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int position) {
            return items.getItem(position * numColumns);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            if (convertView instanceof LinearLayout && convertView.getTag() == this
                    && ((LinearLayout) convertView).getChildCount() == numColumns) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setTag(this);
            }
            row.setPadding(leftSpacing, 0, rightSpacing, position < getCount() - 1 ? verticalSpacing : 0);
            for (int column = 0; column < numColumns; column++) {
                int index = position * numColumns + column;
                View old = column < row.getChildCount() ? row.getChildAt(column) : null;
                View cell;
                if (index < items.getCount()) {
                    cell = items.getView(index, old != null && old.getVisibility() == VISIBLE ? old : null, row);
                    cell.setVisibility(VISIBLE);
                } else {
                    cell = old != null ? old : new View(getContext());
                    cell.setVisibility(INVISIBLE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                params.leftMargin = column == 0 ? 0 : horizontalSpacing;
                if (old != cell) {
                    if (old != null) {
                        row.removeViewAt(column);
                    }
                    row.addView(cell, column, params);
                } else {
                    cell.setLayoutParams(params);
                }
            }
            while (row.getChildCount() > numColumns) {
                row.removeViewAt(row.getChildCount() - 1);
            }
            return row;
        }
    }
}
