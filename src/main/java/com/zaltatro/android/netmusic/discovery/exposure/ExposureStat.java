/*
 * Holds one item's exposure tallies: an id and title with separate online and offline counts, all
 * four of which toString prints in one bracketed line.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

public class ExposureStat {
    public int id;
    public String title;
    public int onlineCount;
    public int offlineCount;

    public ExposureStat(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public ExposureStat() {
    }

    @Override
    public String toString() {
        return "[ID:" + id + ",TITLE:" + title + ",OFFLINE:" + offlineCount + ",ONLINE:" + onlineCount + "]";
    }
}
