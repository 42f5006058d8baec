package com.zaltatro.ktv.level;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.ktv.android.song.helper.SongInfoCallback;

/**
 * The karaoke module's song services that the app's pages call. Implemented by the module (not
 * part of this build; see KtvModuleManager).
 */
public interface KtvImp {
    /** Fetches the user's karaoke songs kept in the cloud. */
    void getSongFromCloud(Context context);

    /**
     * Opens the module's page of a song (singer, name, hash, mix id and song key) from the page
     * named by source; record: the page offers to sing it.
     */
    void getSongInfo(boolean showLoading, Activity activity, String singer, String songName, String hash,
                     String source, boolean record, long mixId, String songKey, SongInfoCallback callback);
}
