package com.zaltatro.android.musiccircle.event;

/**
 * Posted by a feed list when it scrolls or refreshes, so the page that owns it (matched by the
 * owner's hash code) can move its header and tab bar.
 */
public class DynamicScrollEvent2 {

    private final int type;
    private final int ownerHash;

    public DynamicScrollEvent2(int type, int ownerHash) {
        this.type = type;
        this.ownerHash = ownerHash;
    }

    public int getType() {
        return type;
    }

    public int getOwnerHash() {
        return ownerHash;
    }
}
