/*
 * Carries a tapped menu item and its row view through the menu-item animation, then passes the
 * item, the adapter's current menu position and the view to the adapter's menu handler once the
 * animation ends.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuItemAnimationCallback implements AnimationHelper.AnimationCallback {

    final MusicCloudListAdapter4 outer;
    final MenuItem item;
    final View view;

    MenuItemAnimationCallback(MusicCloudListAdapter4 outer, MenuItem itemT, View view) {
        this.outer = outer;
        this.item = itemT;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads currentPosition when the animation finishes, not when the callback was built, so
        // the handler gets the position as it stands at that moment.
        outer.menuHandler.onMenuItemClick(item, outer.currentPosition, view);
    }

    @Override
    public int getMenuItemId() {
        return item.getItemId();
    }

}
