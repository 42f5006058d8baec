package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when the user stops collecting a playlist, by its global collection id and its local list id. */
public class SpecialCancelEvent {

    public final String globalCollectionId;
    public final int listId;

    public SpecialCancelEvent(String globalCollectionId, int listId) {
        this.globalCollectionId = globalCollectionId;
        this.listId = listId;
    }
}
