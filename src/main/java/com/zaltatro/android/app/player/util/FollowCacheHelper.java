package com.zaltatro.android.app.player.util;

import android.text.TextUtils;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * Whether the singers the user follows, as kept on the device, are the server's list: once the
 * follow list pages have synced it, an empty list means the user follows no one and the server
 * needn't be asked again.
 */
public class FollowCacheHelper {

    /** The signed-in user's (userId) followed singers are synced from the server. */
    public static boolean hasFollowCache(String userId) {
        return !TextUtils.isEmpty(userId) && PreferenceManager2.getInstance().isFollowedSingerSynced();
    }
}
