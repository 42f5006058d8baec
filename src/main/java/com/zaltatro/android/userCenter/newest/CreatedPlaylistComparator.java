package com.zaltatro.android.userCenter.newest;

import com.zaltatro.android.common.entity.Playlist;

import java.util.Comparator;

/**
 * The order of the playlists a user made, as the expert page lists them: published ones (publish
 * status above 0) before the rest, and within each group the newest first by creation time.
 */
public class CreatedPlaylistComparator implements Comparator<Playlist> {

    @Override
    public int compare(Playlist a, Playlist b) {
        boolean aPublished = a.getPubStatus() > 0;
        boolean bPublished = b.getPubStatus() > 0;
        if (aPublished != bPublished) {
            return aPublished ? -1 : 1;
        }
        return Long.compare(b.getCreateTime(), a.getCreateTime());
    }
}
