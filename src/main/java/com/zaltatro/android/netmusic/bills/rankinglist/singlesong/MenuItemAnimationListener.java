/*
 * Carries a chosen menu item and the clicked view through a row's collapse animation. It gives
 * AnimationHelper the item's id, and when the animation ends it passes both to the adapter's
 * handleMenuItem, so the action runs only after the row has closed.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuItemAnimationListener implements AnimationHelper.AnimationCallback {
    final RankingSongAdapter adapter;
    final MenuItem item;
    final View view;

    MenuItemAnimationListener(RankingSongAdapter adapter, MenuItem item, View view) {
        this.adapter = adapter;
        this.item = item;
        this.view = view;
    }

    @Override
    public int getMenuItemId() {
        return item.getItemId();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.handleMenuItem(item, view);
    }
}
