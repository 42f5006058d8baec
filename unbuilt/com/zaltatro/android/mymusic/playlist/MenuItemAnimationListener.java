/*
 * Turns a finished item animation into a song-menu action. It stores the adapter, menu item and
 * clicked view, and when the animation ends it calls the adapter's handleMenuItem with them.
 * getMenuItemId gives the animation code the item's id.
 */
package com.zaltatro.android.mymusic.playlist;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuItemAnimationListener implements AnimationHelper.AnimationCallback {

    final PlaylistSongAdapter adapter;
    final MenuItem menuItem;
    final View view;

    MenuItemAnimationListener(PlaylistSongAdapter adapter, MenuItem menuItem, View view) {
        this.adapter = adapter;
        this.menuItem = menuItem;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        adapter.handleMenuItem(menuItem, view);
    }

    @Override
    public int getMenuItemId() {

        return menuItem.getItemId();
    }
}
