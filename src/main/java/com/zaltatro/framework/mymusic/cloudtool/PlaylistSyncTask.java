/*
 * Runs as a CloudTask for one playlist, with sessionId taken from the user current at
 * construction. syncPlaylist updates the playlist in KGPlayListDao.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;

/**
 * 歌单同步任务
 */
public class PlaylistSyncTask extends CloudTask {

    private Playlist playlist;

    public PlaylistSyncTask(Playlist playlist) {
        this.playlist = playlist;
        // Captured once, so a task built before a user switch will not run after it.
        this.sessionId = UserPrefs.getValidUserId();
    }

    public void syncPlaylist() {
        KGPlayListDao.updatePlaylist(playlist);
        // A playlist at position 2 is also inserted into PlaylistOfflineDao under 8.
        if (playlist.getPosition() == 2) {
            PlaylistOfflineDao.insertPlaylist(8, playlist);
        }
    }

    @Override
    public void execute() {
    }

}
