package com.zaltatro.android.common.utils;

import android.view.Menu;

import com.zaltatro.common.R;

/**
 * The items of a song's right menu that RightMenuBuilder slots in at a given order: the optional
 * "add to playlist" and the extra video (MV) entry.
 */
public class LyricsParser {

    public static void addOptionalItems(Menu menu, int order) {
        menu.add(0, R.id.pop_rightmenu_addsong, order, R.string.pop_rightmenu_addsong_multi)
                .setIcon(R.drawable.svg_kg_common_ic_add_song);
    }

    public static void addExtraItems(Menu menu, int order) {
        menu.add(0, com.zaltatro.android.remix.R.id.czf, order, R.string.pop_rightmenu_mv)
                .setIcon(R.drawable.audio_list_item_rightmenu_mv);
    }
}
