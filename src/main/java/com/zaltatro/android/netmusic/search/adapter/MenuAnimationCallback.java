/*
 * Carries a menu item and its view through the close animation started by
 * LyricSearchAdapter.handleItemClick, then dispatches the item through the adapter when the
 * animation ends; the item's id serves as its menu item id.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuAnimationCallback implements AnimationHelper.AnimationCallback {

    final LyricSearchAdapter adapter;
    final MenuItem item;
    final View view;

    MenuAnimationCallback(LyricSearchAdapter adapter, MenuItem item, View view){
        this.adapter = adapter;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        LyricSearchAdapter.performMenuItemClick(adapter, item, view);
    }

    @Override
    public int getMenuItemId() {
        return item.getItemId();
    }
}
