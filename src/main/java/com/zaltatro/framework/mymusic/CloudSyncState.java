package com.zaltatro.framework.mymusic;

import com.zaltatro.common.environment.UserPrefs;

/**
 * Whether the signed-in user's cloud playlists still need a full fetch: until one fetch of all
 * lists has finished (CloudPlaylistPrefs.setAllListFetched), a sync pulls every list.
 */
public class CloudSyncState {

    public static boolean needFullSync() {
        return !CloudPlaylistPrefs.getInstance().isAllListFetched(UserPrefs.getValidUserId());
    }
}
