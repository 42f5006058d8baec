package com.zaltatro.android.common.adapter;

import android.view.MenuItem;
import android.view.View;

/** Hears a click on an item of a list row's menu: the item, the row's place, and the view it was opened from. */
public interface CommentListCallback {

    void onMenuItemClick(MenuItem menuItem, int position, View anchor);
}
