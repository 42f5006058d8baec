package com.zaltatro.android.netmusic.discovery.data;

import com.zaltatro.android.netmusic.discovery.cache.DiscoveryCacheHelper;

/**
 * Asks for the discovery page's playlists afresh (the player page does after its mode changed):
 * their cached answers are dropped, so the next showing loads them again.
 */
public class PlaylistRequestManager {

    private static final PlaylistRequestManager INSTANCE = new PlaylistRequestManager();

    public static PlaylistRequestManager getInstance() {
        return INSTANCE;
    }

    public void request() {
        DiscoveryCacheHelper.clearCache(null);
    }
}
