package com.zaltatro.android.app.player.comment.entity;

import java.util.ArrayList;

/**
 * What the quick opus picker has offered today, kept as JSON in the settings: the hashes of the
 * songs it was shown for and when the list was last written (ms).
 */
public class KtvOpusQuickSelectCheck {
    private ArrayList<String> hashs;
    private long time;

    public ArrayList<String> getHashs() {
        return hashs;
    }

    public void setHashs(ArrayList<String> hashs) {
        this.hashs = hashs;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
