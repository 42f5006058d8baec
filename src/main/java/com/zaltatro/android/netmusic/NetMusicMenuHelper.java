/*
 * Adds, replaces or removes single items of an Android Menu, with each method working on one item
 * id. Methods that add an item first remove any existing copy, so repeated calls never leave
 * duplicates. Placement comes from the order value: several methods put the item last with
 * menu.size() + 1, while the MV item and R.id.d01 position themselves relative to R.id.cyx and
 * R.id.cz3, so those anchors should be in the menu first. The two favourite methods only restyle
 * R.id.cyx when it already exists and never add it.
 */
package com.zaltatro.android.netmusic;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltatro.android.config.ConfigFlags;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.AudioEffectPreferences;

public class NetMusicMenuHelper {

    /**
     * 伴奏
     *
     * @param show 是否显示
     */
    public static void updateAccompanimentItem(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.cyu) != null) {
                menu.removeItem(R.id.cyu);
            }
            // The order is one past the item count, so with 5 items the new one gets order 6 and
            // sorts after items whose order values are lower.
            menu.add(0, R.id.cyu, menu.size() + 1, com.zaltatro.common.R.string.pop_rightmenu_accom).setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_ktv);
        } else if (menu.findItem(R.id.cyu) != null) {
            menu.removeItem(R.id.cyu);
        }
    }

    public static void updateMvItem(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.czf) != null) {
                menu.removeItem(R.id.czf);
            }
            // With R.id.cyx present, the MV item takes cyx's order minus one so it sorts just
            // before it: cyx at order 3 gives MV order 2. Without cyx, it goes last like the other
            // items.
            menu.add(0, R.id.czf, menu.findItem(R.id.cyx) != null ? (menu.findItem(R.id.cyx).getOrder() - 1) : (menu.size() + 1), com.zaltatro.common.R.string.pop_rightmenu_mv).setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_mv);
        } else if (menu.findItem(R.id.czf) != null) {
            menu.removeItem(R.id.czf);
        }
    }

    public static void updateKtvItem(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.czp) != null) {
                menu.removeItem(R.id.czp);
            }
            // The title is picked from ConfigFlags.isEnabled() on each call, so calling again
            // after the flag changes refreshes it.
            int titleId = ConfigFlags.isEnabled() ? R.string.c_d : R.string.c_c;
            menu.add(0, R.id.czp, menu.size() + 1, titleId).setIcon(R.drawable.flu);
        } else if (menu.findItem(R.id.czp) != null) {
            menu.removeItem(R.id.czp);
        }
    }

    public static void updateInterestItem(boolean show, Menu menu, boolean isInnerFM){
        // The item needs both show and the person-FM preference; if either is false the item is
        // removed, so the preference can hide it even when show is true.
        if (show && AudioEffectPreferences.getInstance().isPersonFmEnabled()) {
            if (menu.findItem(R.id.czb) != null)
                menu.removeItem(R.id.czb);
            menu.add(0,R.id.czb,menu.size()+1,com.zaltatro.common.R.string.interest_song_list_entry_name).setIcon(R.drawable.fkj);
            // The red-dot flag is carried as an Intent extra on the item for whoever handles the
            // item to read. It is attached only when isInnerFM is true, so an item re-added
            // without the flag has no such intent.
            if(isInnerFM){
                MenuItem item = menu.findItem(R.id.czb);
                if(item != null){
                    Intent data = new Intent();
                    data.putExtra("KEY_RED_DOT", isInnerFM);
                    item.setIntent(data);
                }

            }
        } else if (menu.findItem(R.id.czb) != null) {
            menu.removeItem(R.id.czb);
        }
    }


    public static void updateCz3Item(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.cz3) != null) {
                menu.removeItem(R.id.cz3);
            }
            menu.add(0, R.id.cz3, menu.size() + 1, R.string.c9p).setIcon(R.drawable.bt);
        } else if (menu.findItem(R.id.cz3) != null) {
            menu.removeItem(R.id.cz3);
        }
    }

    /**
     * Only restyles R.id.cyx and does nothing when it is missing; the MenuItemIsMyFav extra lets a
     * click handler read the current state back from the item.
     */
    public static void updateFavItem(boolean isMyFav, Menu menu) {
        if (menu.findItem(R.id.cyx) != null) {
            menu.findItem(R.id.cyx)
                    .setIcon(isMyFav ? R.drawable.fio : R.drawable.fje)
                    .setTitle(isMyFav ? com.zaltatro.common.R.string.pop_rightmenu_alreadyaddfav : R.string.c9g)
                    .setIntent(new Intent().putExtra("MenuItemIsMyFav", isMyFav));
        }
    }

    /**
     * Same restyling as updateFavItem plus setEnabled(true); the show parameter is not read.
     */
    public static void updateFavoriteItem(boolean show, boolean isMyFav, Menu menu) {
        if (menu.findItem(R.id.cyx) != null) {
            menu.findItem(R.id.cyx)
                    .setIcon(isMyFav ? R.drawable.fio : R.drawable.fje)
                    .setTitle(isMyFav ? com.zaltatro.common.R.string.pop_rightmenu_alreadyaddfav : R.string.c9g)
                    .setIntent(new Intent().putExtra("MenuItemIsMyFav", isMyFav))
                    .setEnabled(true);
        }
    }

    public static void updateAfterCz3Item(boolean show, Menu menu) {
        if (show) {
            if (menu.findItem(R.id.d01) != null) {
                menu.removeItem(R.id.d01);
            }
            MenuItem czItem = menu.findItem(R.id.cz3);
            // Reuses R.id.cz3's order so this item sorts alongside it: cz3 at order 7 gives d01
            // order 7. If cz3 is absent it falls back to order 4, so call this after
            // updateCz3Item.
            menu.add(0, R.id.d01, czItem != null ? czItem.getOrder() : 4, R.string.c_m).setIcon(R.drawable.di6);
        } else if (menu.findItem(R.id.d01) != null) {
            menu.removeItem(R.id.d01);
        }
    }

    /** The share item, added last (again, so that it follows items added before it) or removed. */
    public static void setShareItemVisible(boolean show, Menu menu) {
        if (menu.findItem(R.id.czr) != null) {
            menu.removeItem(R.id.czr);
        }
        if (show) {
            menu.add(0, R.id.czr, menu.size() + 1, R.string.c_f).setIcon(R.drawable.ca);
        }
    }

    /** The comment item, added last (again, so that it follows items added before it) or removed. */
    public static void setCommentItemVisible(boolean show, Menu menu) {
        if (menu.findItem(R.id.cz2) != null) {
            menu.removeItem(R.id.cz2);
        }
        if (show) {
            menu.add(0, R.id.cz2, menu.size() + 1, R.string.py).setIcon(R.drawable.fkt);
        }
    }

    /**
     * Returns 0 when the item is hidden, 1 when shown with the stick title, and 2 when shown with
     * the cancel-stick title. Order 0 puts the item ahead of items added with positive orders.
     */
    public static int updateStickItem(boolean show, Menu menu, boolean stick) {
        int stickItemShowStatus = 0;
        if (menu.findItem(R.id.czw) != null) {
            menu.removeItem(R.id.czw);
        }
        if (show) {
            menu.add(0, R.id.czw, 0, stick ? com.zaltatro.common.R.string.pop_rightmenu_cancle_stick : com.zaltatro.common.R.string.pop_rightmenu_stick).setIcon(com.zaltatro.common.R.drawable.audio_list_item_rightmenu_stick);
            stickItemShowStatus = stick ? 2 : 1;
        }
        return stickItemShowStatus;
    }

}
