package com.zaltatro.common.widget;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * One entry of a title bar's pop-up menu (TitleQuickActionWindow), made from a menu item.
 */
public class ActionItem {
    private final MenuItem menuItem;

    public ActionItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public int getItemId() {
        return menuItem.getItemId();
    }

    public CharSequence getTitle() {
        return menuItem.getTitle();
    }

    public Drawable getIcon() {
        return menuItem.getIcon();
    }
}
