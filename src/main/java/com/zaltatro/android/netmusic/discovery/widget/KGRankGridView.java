package com.zaltatro.android.netmusic.discovery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A grid that sits in a list row and does not scroll on its own: it lays every view of its
 * adapter out at once, numColumns to a line, each cell an equal share of the width.
 */
public class KGRankGridView extends LinearLayout {
    private int numColumns = 3;
    private BaseAdapter adapter;
    private String mode;

    public KGRankGridView(Context context) {
        this(context, null);
    }

    public KGRankGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
    }

    /** Lays out all of the adapter's views; mode names the layout the row asks for ("GRID"). */
    public void bindAdapter(BaseAdapter adapter, String mode) {
        this.adapter = adapter;
        this.mode = mode;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        LinearLayout line = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (i % numColumns == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(HORIZONTAL);
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell = adapter.getView(i, null, line);
            line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // The last line keeps equal cells: empty weights fill the columns left over.
        int rest = count % numColumns;
        for (int i = 0; rest != 0 && i < numColumns - rest; i++) {
            line.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public String getMode() {
        return mode;
    }
}
