/*
 * Defers a more-menu action until a row's animation finishes. When the animation ends, it passes
 * the stored menu item and view to the adapter's menu action handler, along with the adapter's
 * selectedPos as read at that moment.
 */
package com.zaltatro.android.mymusic.playlist;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.AnimationHelper;

class MenuAnimEndCallback implements AnimationHelper.AnimationCallback {
    final MenuItemClickListener menuListener;
    final MenuItem item;
    final View view;

    MenuAnimEndCallback(MenuItemClickListener menuItemClickListener, MenuItem item, View view) {
        this.menuListener = menuItemClickListener;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // selectedPos is read when the animation ends, not when this callback was built.
        menuListener.adapter.menuActionHandler.onMenuItemClick(item, menuListener.adapter.selectedPos, view);
    }

    @Override
    public int getMenuItemId() {
        return item.getItemId();
    }
}
