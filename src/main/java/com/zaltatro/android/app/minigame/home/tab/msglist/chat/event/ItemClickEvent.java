/*
 * Immutable event carrying the id of a clicked item.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.event;

public class ItemClickEvent {
    public final int itemId;

    public ItemClickEvent(int itemId) {
        this.itemId = itemId;
    }
}
