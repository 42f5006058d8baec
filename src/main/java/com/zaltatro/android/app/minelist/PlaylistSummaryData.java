package com.zaltatro.android.app.minelist;

/**
 * The summary row above the recommended playlists of the "mine" list: its title and how many
 * playlists it sums up.
 */
public class PlaylistSummaryData {
    public String title;
    public int count;

    public PlaylistSummaryData(String title, int count) {
        this.title = title;
        this.count = count;
    }
}
