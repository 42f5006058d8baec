package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.common.widget.TitleQuickActionWindow;

/**
 * The singer page's song-role menu (sung, lyrics, composed, all), dropped under the song tab: the
 * items come from the page's menu, and the one the song list shows is marked as checked.
 */
public class SingerQuickActionWindow extends TitleQuickActionWindow {

    private Menu menu;

    public SingerQuickActionWindow(Context context, TitleMenuItemClickListener listener) {
        super(context, listener);
    }

    /** The menu whose items the window shows. */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    /** Marks the item with the id as the one chosen, and no other. */
    public void setSelectedItem(int itemId) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setCheckable(true);
            item.setChecked(item.getItemId() == itemId);
        }
    }

    /** Shows the menu under the anchor (the song tab). */
    @Override
    public void showAsDropDown(View anchor) {
        showAlignRight(anchor);
    }
}
