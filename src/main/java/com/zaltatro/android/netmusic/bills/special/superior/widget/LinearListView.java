/*
 * Shows each item of a comment adapter as a child of this LinearLayout. Every data-change notice
 * removes all children and rebuilds them. Views are not recycled: each item's view is requested
 * with a null convertView. No children appear until the adapter first reports a change.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.app.common.comment.CommentListAdapter;

/**
 * 以LinearLayout逐项展示适配器内容，数据变化时重建子View
 */
public class LinearListView extends LinearLayout {
    private CommentListAdapter adapter;
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }
    };

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The observer is removed from the old adapter first, so a replaced adapter can no longer
     * trigger rebuilds. Views are not built here.
     */
    public void setAdapter(CommentListAdapter listAdapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = listAdapter;
        listAdapter.registerDataSetObserver(dataObserver);
    }

    private void refreshViews() {
        if(adapter != null) {
            removeAllViews();
            for(int i = 0; i < adapter.getCount(); ++i) {
                // Each item gets a fresh view from the adapter, with match-parent width and
                // wrap-content height.
                addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            requestLayout();
        }
    }

    public CommentListAdapter getListAdapter() {
        return this.adapter;
    }
}
