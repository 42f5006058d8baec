/*
 * Forwards a menu item chosen in the adapter's more-dialog to adapter.menuHandler once the list
 * animation ends, passing the adapter's selectedPosition as read at that moment and the clicked
 * view; getMenuItemId reports the wrapped item's id.
 */
package com.zaltatro.android.recentweek.adapter;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuAnimationCallback implements AnimationHelper.AnimationCallback {
    final MenuItem menuItem;
    final View view;
    final RecentWeekRankListAdapter adapter;

    MenuAnimationCallback(RecentWeekRankListAdapter adapter, MenuItem menuItem, View view) {
        this.adapter = adapter;
        this.menuItem = menuItem;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.menuHandler.onMenuItemClick(menuItem, adapter.selectedPosition, view);
    }

    @Override
    public int getMenuItemId() {
        return menuItem.getItemId();
    }
}
