/*
 * Builds an Android Menu of song-list actions step by step. create() returns a fresh instance
 * whose menu comes from DataChecks.createMenu. Each chained addMenuItem call appends the item for
 * one known id, with its own title and icon. Because every item's order value is the menu's
 * current size, items keep the order of the calls. getMenu returns the result, ready for
 * UIKitSongListView.setMenu.
 */
package com.zaltatro.android.common.uikit.songlist;

import android.view.Menu;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;

public class SongListMenu {
    /**
     * Created once per instance from the application context; when it is null every add is
     * skipped, so chaining still works but getMenu returns null.
     */
    private Menu menu = DataChecks.createMenu(KGCommonApplication.getContext());

    public static SongListMenu create() {
        return new SongListMenu();
    }

    /**
     * An id matched by no branch adds nothing. Nothing checks for duplicates, so adding the same
     * id twice gives two items. The order value is the size before adding, so the third successful
     * call gets order 2.
     */
    public SongListMenu addMenuItem(int id) {
        if (menu != null) {
            if (id == R.id.czj) {
                menu.add(0, id, menu.size(), R.string.c_2).setIcon(R.drawable.c5);
            } else if (id == R.id.cz4) {
                menu.add(0, id, menu.size(), R.string.c9q).setIcon(R.drawable.bu);
            } else if (id == R.id.cz2) {
                menu.add(0, id, menu.size(), R.string.py).setIcon(R.drawable.fkt);
            } else if (id == R.id.cz3) {
                menu.add(0, id, menu.size(), R.string.c9p).setIcon(R.drawable.bt);
            } else if (id == R.id.cyz) {
                menu.add(0, id, menu.size(), R.string.c9j).setIcon(R.drawable.bp);
            } else if (id == R.id.czr) {
                menu.add(0, id, menu.size(), R.string.c_f).setIcon(R.drawable.ca);
            } else if (id == R.id.cz8) {
                // This title is read from the MenuTitleHelper singleton at call time, not from a
                // string resource like the others.
                menu.add(0, id, menu.size(), MenuTitleHelper.getInstance().getHotText())
                        .setIcon(R.drawable.fkd);
            } else if (id == R.id.cza) {
                menu.add(0, id, menu.size(), R.string.c_1).setIcon(R.drawable.c1);
            } else if (id == R.id.cz7) {
                menu.add(0, id, menu.size(), R.string.c9v)
                        .setIcon(R.drawable.svg_skin_kg_navigation_feedback);
            } else if (id == R.id.cz6) {
                menu.add(0, id, menu.size(), R.string.c9s).setIcon(R.drawable.cb);
            } else if (id == R.id.d00) {
                menu.add(0, id, menu.size(), R.string.c_l).setIcon(R.drawable.cg);
            } else if (id == R.id.d01) {
                menu.add(0, id, menu.size(), R.string.c_m).setIcon(R.drawable.di6);
            } else if (id == R.id.cyx) {
                menu.add(0, id, menu.size(), R.string.c9g).setIcon(R.drawable.fje);
            } else if (id == com.zaltatro.common.R.id.pop_rightmenu_setcolorring) {
                menu.add(0, id, menu.size(), R.string.c_d).setIcon(R.drawable.flu);
            } else if (id == R.id.czp) {
                menu.add(0, id, menu.size(), R.string.c_c).setIcon(R.drawable.flu);
            } else if (id == R.id.czf) {
                menu.add(0, R.id.czf, menu.size(),
                        com.zaltatro.common.R.string.pop_rightmenu_mv)
                        .setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_mv);
            } else if (id == R.id.cyu) {
                menu.add(0, R.id.cyu, menu.size(),
                        com.zaltatro.common.R.string.pop_rightmenu_accom)
                        .setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_ktv);
            }
        }
        return this;
    }

    public Menu getMenu() {
        return menu;
    }
}
