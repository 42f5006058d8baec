/*
 * Holds an integer filter mode fixed at construction and exposes it read-only.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

public class PlaylistFilter {
    public PlaylistFilter(int mode) {
        this.mode = mode;
    }

    private int mode;

    public int getMode() {
        return mode;
    }

}
