package com.zaltatro.android.netmusic.bills.special.superior.event;

/** Posted when a playlist's page is left. */
public class SpecialExitEvent {

    public final int specialId;
    public final String globalCollectionId;

    public SpecialExitEvent(int specialId, String globalCollectionId) {
        this.specialId = specialId;
        this.globalCollectionId = globalCollectionId;
    }
}
