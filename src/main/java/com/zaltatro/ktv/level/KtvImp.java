package com.zaltatro.ktv.level;

import android.content.Context;

/**
 * The karaoke module's song services that the app's pages call. Implemented by the module (not
 * part of this build; see KtvModuleManager).
 */
public interface KtvImp {
    /** Fetches the user's karaoke songs kept in the cloud. */
    void getSongFromCloud(Context context);
}
