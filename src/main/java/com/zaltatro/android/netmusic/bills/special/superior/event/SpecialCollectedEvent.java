package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when the user collects a playlist. */
public class SpecialCollectedEvent {

    public final String globalCollectionId;
    public final String name;
    public final String imageUrl;
    public final int listId;

    public SpecialCollectedEvent(String globalCollectionId, String name, String imageUrl, int listId) {
        this.globalCollectionId = globalCollectionId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.listId = listId;
    }
}
