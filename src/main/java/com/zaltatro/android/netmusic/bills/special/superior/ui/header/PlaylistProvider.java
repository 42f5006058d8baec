package com.zaltatro.android.netmusic.bills.special.superior.ui.header;

import com.zaltatro.android.common.entity.Playlist;

/**
 * 歌单提供者
 */
public interface PlaylistProvider {

    /**
     * Read-only data a header needs to show a playlist.
     */
    String getTitle();
    long getFavCount();
    String getSourcePath();
    Playlist getPlaylist();
    int getCount2();
    int getPeriod();

    /** How many songs the page lists now; 0 before they loaded. */
    default int getSongCount() {
        return 0;
    }

}
