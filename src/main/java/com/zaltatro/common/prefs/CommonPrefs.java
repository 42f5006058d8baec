package com.zaltatro.common.prefs;

/** How the last sync of the cloud playlists went, kept across starts. */
public class CommonPrefs {
    private static final CommonPrefs INSTANCE = new CommonPrefs();
    private static final String KEY_SYNC_ERROR = "common_prefs_cloud_sync_error";
    private static final String KEY_SYNC_STATE = "common_prefs_cloud_sync_state";

    public static CommonPrefs getInstance() {
        return INSTANCE;
    }

    /** The error code of the last failed sync; empty when none. */
    public String getCloudSyncError() {
        return PreferenceManager2.getInstance().getString(KEY_SYNC_ERROR, "");
    }

    public void setCloudSyncError(String error) {
        PreferenceManager2.getInstance().putString(KEY_SYNC_ERROR, error);
    }

    /** 0 no sync under way or it failed, otherwise a sync's state. */
    public int getCloudSyncState() {
        return PreferenceManager2.getInstance().getInt(KEY_SYNC_STATE, 0);
    }

    public void setCloudSyncState(int state) {
        PreferenceManager2.getInstance().putInt(KEY_SYNC_STATE, state);
    }
}
