package com.zaltatro.android.common.widget;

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
 * A list that shows the items of its adapter as a grid: each row holds {@link #COLUMNS} of them (or
 * the count set through {@link #setNumColumns}) side by side, and a click on an item reaches
 * {@link OnGridItemClickListener} with the item's position in the adapter. Headers and footers
 * work as in a plain list.
 */
public class KGGridListView extends ListView {

    public static final int COLUMNS = 3;

    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }

    private OnGridItemClickListener gridItemClickListener;
    private int numColumns = COLUMNS;
    private int itemVerticalSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** The gap between two items of a row, in pixels. */
    private int horizontalSpacing;
    private GridAdapter gridAdapter;

    public KGGridListView(Context context) {
        super(context);
    }

    public KGGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGGridListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    /** How many items each row holds ({@link #COLUMNS} unless set); at least one. */
    public void setNumColumns(int columns) {
        this.numColumns = Math.max(1, columns);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** The height of every item (a size in pixels, or a LayoutParams constant). */
    public void setItemVerticalSize(int size) {
        this.itemVerticalSize = size;
    }

    /** The gap between two items of a row, in pixels. */
    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = Math.max(0, spacing);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Shows {@code adapter}'s items as the grid; {@code tag} names the list (for its reports). */
    public void setGridAdapter(ListAdapter adapter, String tag) {
        setTag(tag);
        if (gridAdapter != null) {
            gridAdapter.inner.unregisterDataSetObserver(gridAdapter.observer);
        }
        gridAdapter = adapter == null ? null : new GridAdapter(adapter);
        setAdapter(gridAdapter);
    }

    public void bindAdapter(ListAdapter adapter, String tag) {
        setGridAdapter(adapter, tag);
    }

    /** Puts the items of the wrapped adapter into rows. */
    public class GridAdapter extends BaseAdapter {

        private final ListAdapter inner;
        private DataSetObserver observer;

        GridAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer = new DataSetObserver() {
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

        public ListAdapter getInnerAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return (inner.getCount() + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int row) {
            return inner.getItem(row * numColumns);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = convertView instanceof LinearLayout
                    ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int column = 0; column < numColumns; column++) {
                final int position = row * numColumns + column;
                View old = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
                View cell;
                if (position < inner.getCount()) {
                    cell = inner.getView(position, old, rowView);
                    cell.setVisibility(View.VISIBLE);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (gridItemClickListener != null) {
                                gridItemClickListener.onGridItemClick(position);
                            }
                        }
                    });
                } else {
                    cell = old != null ? old : new View(parent.getContext());
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemVerticalSize, 1f);
                params.leftMargin = column > 0 ? horizontalSpacing : 0;
                if (cell != old) {
                    if (old != null) {
                        rowView.removeViewAt(column);
                    }
                    if (cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup) cell.getParent()).removeView(cell);
                    }
                    rowView.addView(cell, column, params);
                } else {
                    cell.setLayoutParams(params);
                }
            }
            if (rowView.getChildCount() > numColumns) {
                rowView.removeViews(numColumns, rowView.getChildCount() - numColumns);
            }
            return rowView;
        }
    }
}
