package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageAddAdapter;

/**
 * The image grid of a post: the adapter's cells in rows of {@link #count} square cells, with
 * margin pixels between cells and rows. The grid lays the cells out again whenever the adapter
 * changes.
 */
public class SelectImageView extends ViewGroup implements ImageAddAdapter.OnChangedListener {
    /** Cells per row. */
    protected int count = 4;
    protected int margin;
    protected ImageAddAdapter adapter;

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMargin(int margin) {
        this.margin = margin;
        requestLayout();
    }

    public void setAdapter(ImageAddAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnChangedListener(this);
            count = adapter.getColumnCount() > 0 ? adapter.getColumnCount() : count;
        }
        onChanged();
    }

    /** Sets the adapter and the cells per row. */
    public void bindAdapter(ImageAddAdapter adapter, int count) {
        if (count > 0) {
            this.count = count;
        }
        setAdapter(adapter);
    }

    @Override
    public void onChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.createView(this);
            addView(adapter.bindView(i, cell));
        }
        requestLayout();
    }

    private int cellSize(int width) {
        int columns = Math.max(1, count);
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - margin * (columns - 1)) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        if (adapter != null) {
            adapter.setColumnWidth(size);
        }
        int cellSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int columns = Math.max(1, count);
        int rows = (getChildCount() + columns - 1) / columns;
        int height = getPaddingTop() + getPaddingBottom() + rows * size + Math.max(0, rows - 1) * margin;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = Math.max(1, count);
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (size + margin);
            int top = getPaddingTop() + row * (size + margin);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }
}
