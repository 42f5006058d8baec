/*
 * Immutable event carrying the id of a long-pressed item.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.event;

public class ItemLongClickEvent {
    public final int itemId;

    public ItemLongClickEvent(int itemId) {
        this.itemId = itemId;
    }
}
