package com.zaltatro.common.utils;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

/** List helpers for pages whose data has just changed. */
public class ViewUtils2 {

    /**
     * Redraws a list with its adapter's current data: the rows' adapter (header and footer views
     * left out) is told that its data changed; a list without such an adapter redraws its rows.
     */
    public static void refreshListView(AbsListView listView) {
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else {
            listView.invalidateViews();
        }
    }

    /**
     * Readies a chat's message list: rows without dividers or a pressed highlight, on the page's
     * background, and no glow when it is pulled past its ends.
     */
    public static void setupListView(android.widget.ListView listView) {
        if (listView == null) {
            return;
        }
        listView.setDivider(null);
        listView.setSelector(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        listView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
    }

    /** Brings a list whose content is about to be replaced back to its first row. */
    public static void resetScroll(AbsListView listView) {
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
    }
}
