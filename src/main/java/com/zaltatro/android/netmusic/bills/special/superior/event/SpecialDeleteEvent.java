package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when a collected playlist was deleted by its creator; b is its global collection id. */
public class SpecialDeleteEvent {

    public final String b;

    public SpecialDeleteEvent(String globalCollectionId) {
        this.b = globalCollectionId;
    }
}
