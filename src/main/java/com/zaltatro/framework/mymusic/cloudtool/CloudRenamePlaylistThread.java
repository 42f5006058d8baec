/*
 * Renames a playlist locally and on the cloud. renameLocal writes the new name to KGPlayListDao
 * and RecentPlaylistManager and, for position 2, stores an offline row of type 3. execute sends a
 * CloudRenameRequest carrying the local version; on status 144 it removes that offline row and
 * updates the playlist and version only when the returned user id matches the version sent,
 * otherwise it calls notifyResult.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.mymusic.cloudapi.playlist.CloudRenameRequest;
import com.zaltatro.framework.mymusic.cloudapi.playlist.CloudRenameResult;

public class CloudRenamePlaylistThread extends CloudTask {

    private Playlist playlist;

    public CloudRenamePlaylistThread(Playlist playlist) {
        super();
        this.playlist = playlist;
        sessionId = UserPrefs.getValidUserId();
    }

    @Override
    public void execute() {
        if (playlist != null) {
            int ver = PreferenceManager2.getInstance().getUserId();
            CloudRenameRequest req = new CloudRenameRequest(ver, playlist);
            // req.execute returns the result directly, so this thread waits for the server's
            // answer before checking it.
            CloudRenameResult result = req.execute();

            // 144 is the success status of the request
            if (result != null
                    && result.getStatus() == 144) {
                PlaylistOfflineDao.deletePlaylistRows(
                        playlist.getListId(), 3);

                // Example: sent version 9 and result.getUserId 9 saves the playlist and stores
                // getNewUserId; any other value leaves the version alone and calls notifyResult,
                // though the offline row has already been removed.
                if (ver == result.getUserId()) {
                    KGPlayListDao.updatePlaylist(playlist);
                    PreferenceManager2.getInstance().setUserId(
                            result.getNewUserId());
                } else {

                    notifyResult();
                }
            } else {
                // A failed or null result is only logged, and the type-3 offline row from
                // renameLocal stays in place.
                if (DebugLog.DEBUG) {
                    DebugLog.debug("BLUE", "CloudPlaylistRename failed");
                }
            }
        }

    }

    public void renameLocal() {
        KGPlayListDao.updatePlaylist(playlist);
        RecentPlaylistManager.updatePlaylistName(playlist.getListId(), playlist.getListName());
        // Only position-2 playlists store the rename offline as type 3, the row execute removes
        // after a successful request.
        if (playlist.getPosition() == 2) {
            PlaylistOfflineDao.insertPlaylist(
                    3, playlist);
        }
    }

}
