package com.zaltatro.android.app.msgchat.bean;

/**
 * One entry of a chat input bar's "more" menu: its id (1 add a song, 6 share a K-song work, 7
 * invite to a game), its text and its icon.
 */
public class ItemInfo {
    public final int id;
    public final String text;
    public final int iconRes;

    public ItemInfo(int id, String text, int iconRes) {
        this.id = id;
        this.text = text;
        this.iconRes = iconRes;
    }
}
