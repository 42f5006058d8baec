/*
 * Holds a dialog menu item and its row view while the adapter's reset animation runs, then passes
 * both to handleMenuItem when the animation ends, so the chosen action runs after the selection
 * collapses.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuItemAnimListener implements AnimationHelper.AnimationCallback {

    final MenuItem item;
    final View view;
    final AiRecSongAdapter adapter;

    MenuItemAnimListener(AiRecSongAdapter adapter, MenuItem item, View view) {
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
