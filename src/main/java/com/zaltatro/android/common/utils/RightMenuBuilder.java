/*
 * Builds a song item's popup menu on a menu from PopupMenuFactory: play later, comment, share and
 * info, plus the items LyricsParser adds at orders 2 and 4. One variant includes download; the
 * other replaces it with delete at the end.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.view.Menu;

import com.zaltatro.common.R;

public class RightMenuBuilder {
    public static Menu createSongMenu(Context context){
        Menu menu = PopupMenuFactory.createMenu(context);
        // The third argument of add is the sort order. Items with equal order stay in the order
        // they were added, so download comes before comment, and whatever addExtraItems adds comes
        // before info.
        menu.add(0, R.id.pop_rightmenu_playlater, 0, R.string.pop_rightmenu_item_playlater).setIcon(R.drawable.audio_list_item_rightmenu_playlater);
        menu.add(0, R.id.pop_rightmenu_download, 1, R.string.pop_rightmenu_download).setIcon(R.drawable.audio_list_item_rightmenu_down);
        menu.add(0, R.id.pop_rightmenu_comment, 1, R.string.comment_song_list_entry_name).setIcon(R.drawable.svg_kg_common_ic_menu_comment);
        LyricsParser.addOptionalItems(menu, 2);
        menu.add(0, R.id.pop_rightmenu_shareto, 3, R.string.pop_rightmenu_share).setIcon(R.drawable.audio_list_item_rightmenu_share);
        LyricsParser.addExtraItems(menu, 4);
        menu.add(0, R.id.pop_rightmenu_info, 4, R.string.pop_rightmenu_chapter_info).setIcon(R.drawable.audio_list_item_rightmenu_info);
        return menu;
    }

    public static Menu createSongMenuWithDelete(Context context){ 
        // Same as createSongMenu without download, plus delete at order 6, which sorts it after
        // all the others.
        Menu menu = PopupMenuFactory.createMenu(context);
        menu.add(0, R.id.pop_rightmenu_playlater, 0, R.string.pop_rightmenu_item_playlater).setIcon(R.drawable.audio_list_item_rightmenu_playlater);
        menu.add(0, R.id.pop_rightmenu_comment, 1, R.string.comment_song_list_entry_name).setIcon(R.drawable.svg_kg_common_ic_menu_comment);
        LyricsParser.addOptionalItems(menu, 2);
        menu.add(0, R.id.pop_rightmenu_shareto, 3, R.string.pop_rightmenu_share).setIcon(R.drawable.audio_list_item_rightmenu_share);
        LyricsParser.addExtraItems(menu, 4);
        menu.add(0, R.id.pop_rightmenu_info, 4, R.string.pop_rightmenu_chapter_info).setIcon(R.drawable.audio_list_item_rightmenu_info);
        menu.add(0, R.id.pop_rightmenu_delete, 6, R.string.pop_rightmenu_delete).setIcon(R.drawable.audio_list_item_rightmenu_delete);
        return menu;
    }
}
