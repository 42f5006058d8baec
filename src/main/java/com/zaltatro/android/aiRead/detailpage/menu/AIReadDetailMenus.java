package com.zaltatro.android.aiRead.detailpage.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;

/**
 * The "more" menus of the AI-read pages. A radio or work page offers subscribe (or follow, on a
 * work page), push to the hot list (work pages only) and report; a user's own list offers edit and
 * delete.
 */
public class AIReadDetailMenus {

    public static Menu createMenu(Context context) {
        Menu menu = DataChecks.createMenu(context);
        menu.add(0, R.id.cyx, 0, R.string.ai_menu_subscribe);
        menu.add(0, R.id.cz8, 1, R.string.ai_menu_hot);
        menu.add(0, R.id.czl, 2, R.string.ai_menu_report);
        return menu;
    }

    public static Menu createMoreMenu(Context context) {
        Menu menu = DataChecks.createMenu(context);
        menu.add(0, R.id.cz7, 0, R.string.ai_menu_edit);
        menu.add(0, R.id.ai_menu_delete, 1, R.string.ai_menu_delete);
        return menu;
    }

    /** A radio page: the first item subscribes or unsubscribes; radios are not pushed to the hot list. */
    public static void updateMenu(boolean subscribed, Menu menu) {
        MenuItem item = menu.findItem(R.id.cyx);
        if (item != null) {
            item.setTitle(subscribed ? R.string.ai_menu_unsubscribe : R.string.ai_menu_subscribe);
        }
        MenuItem hot = menu.findItem(R.id.cz8);
        if (hot != null) {
            hot.setVisible(false);
        }
    }

    /** A work page: the first item follows or unfollows the work's author. */
    public static void updateFollowItem(boolean followed, Menu menu) {
        MenuItem item = menu.findItem(R.id.cyx);
        if (item != null) {
            item.setTitle(followed ? R.string.ai_menu_unfollow : R.string.ai_menu_follow);
        }
    }
}
