package com.zaltatro.common.utils;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Small helpers for one row of a list: binding a single row again, and telling a screen reader the
 * state of a row's switch.
 */
public class ItemUtils {

    /**
     * Binds the row at position again when it is on screen and holds the view viewId (the view
     * whose state changed), so that only that row is redrawn rather than the whole list.
     */
    public static void refreshItem(AdapterView<?> listView, int position, int viewId) {
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        int first = listView.getFirstVisiblePosition();
        int index = position - first;
        if (adapter == null || position < 0 || position >= adapter.getCount()
                || index < 0 || index >= listView.getChildCount()) {
            return;
        }
        View row = listView.getChildAt(index);
        if (row == null || row.findViewById(viewId) == null) {
            return;
        }
        adapter.getView(position, row, listView);
    }

    /** The row is read out as its title and the switch's state, e.g. "通知，已开启". */
    public static void updateAccessibilityState(View row, boolean checked, String title) {
        if (row == null) {
            return;
        }
        row.setContentDescription((title == null ? "" : title) + (checked ? "，已开启" : "，已关闭"));
    }
}
