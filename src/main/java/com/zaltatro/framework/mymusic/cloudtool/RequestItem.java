package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes several playlists at once: each one through its own CloudDeletePlaylistThread, first
 * locally (delete), then on the server when the dispatcher runs it (execute); the playlists are
 * refreshed once at the end.
 */
public class RequestItem extends CloudTask {
    private final List<CloudDeletePlaylistThread> tasks = new ArrayList<CloudDeletePlaylistThread>();

    public RequestItem(List<Playlist> playlists) {
        sessionId = UserPrefs.getValidUserId();
        if (playlists != null) {
            for (Playlist playlist : playlists) {
                if (playlist != null) {
                    CloudDeletePlaylistThread task = new CloudDeletePlaylistThread(playlist);
                    task.setEnabled(false);
                    tasks.add(task);
                }
            }
        }
    }

    /** Deletes every playlist from this device; true when all of them were deleted. */
    public boolean delete(Initiator initiator) {
        boolean allDeleted = !tasks.isEmpty();
        for (CloudDeletePlaylistThread task : tasks) {
            if (!task.deleteFromLocal(initiator)) {
                allDeleted = false;
            }
        }
        return allDeleted;
    }

    @Override
    public void execute() {
        for (CloudDeletePlaylistThread task : tasks) {
            task.execute();
        }
        notifyResult();
    }
}
