package com.zaltatro.android.app;

import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncDispatcher;

/**
 * Readies the cloud playlist sync before a page's sync instructions run: the queue that runs the
 * cloud operations in order (CloudSyncDispatcher) and the playlist merger are created once.
 */
public class SyncWorker {
    private boolean initialized;

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        CloudSyncDispatcher.getInstance();
        CloudPlaylistManager.getInstance();
    }
}
