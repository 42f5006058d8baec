/*
 * Process-wide holder for the last sync time and whether a sync is running, created lazily by
 * getInstance.
 */
package com.zaltatro.android.audiobook.asset.main;

public class AssetSyncState {
    private long lastSyncTime = 0;
    private boolean syncing = false;
    private static volatile AssetSyncState instance = null;

    private AssetSyncState() {}

    public static AssetSyncState getInstance() {
        // The unlocked check avoids locking once the instance exists; the second check under the
        // class lock, with the volatile field, keeps racing threads from creating two instances.
        if (instance == null) {
            synchronized (AssetSyncState.class) {
                if (instance == null) {
                    instance = new AssetSyncState();
                }
            }
        }

        return  instance;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
