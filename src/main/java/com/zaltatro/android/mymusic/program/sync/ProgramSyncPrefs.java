/*
 * Stores per-user sync state, the last sync time in seconds and the last synced version, each in
 * its own key-value file under the app files directory. The file name is the path prefix followed
 * by the user id, e.g. prefix "audiobook/fav/updatetimes/" with user 42 gives
 * "audiobook/fav/updatetimes/42". Missing or unparseable values read back as 0.
 */
package com.zaltatro.android.mymusic.program.sync;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

/**
 * 电台同步的 KEY
 */
public class ProgramSyncPrefs {

    public static String lastTimeKey = "fav_program_sync_last_time";
    public static String versionKey = "fav_program_sync_version";

    public static String readCachedString(String str, String str2, long j) {
        return KeyValueStore.forFile(new LocalFile(KGCommonApplication.getContext().getFilesDir(), str2 + j)).get(str);
    }

    public static void writeCachedString(String str, String str2, String str3, long j) {
        KeyValueStore.forFile(new LocalFile(KGCommonApplication.getContext().getFilesDir(), str2 + j)).put(str, str3);
    }

    public static long getLastUpdateTime(long j) {
        String readCachedString = readCachedString(lastTimeKey, "audiobook/fav/updatetimes/", j);
        if (TextUtils.isEmpty(readCachedString)) {
            return 0;
        }
        try {
            return Long.parseLong(readCachedString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void saveLastUpdateTime(long j) {
        // Always stores the current time in epoch seconds rather than a passed-in value.
        writeCachedString(lastTimeKey, "audiobook/fav/updatetimes/", String.valueOf(System.currentTimeMillis() / 1000), j);
    }

    public static void saveUpdateVersion(int i, long j) {
        writeCachedString(versionKey, "audiobook/fav/updateversion/", String.valueOf(i), j);
    }

    /**
     * Catches any Exception, not just number-format errors, and falls back to 0.
     */
    public static int getUpdateVersion(long j) {
        String readCachedString = readCachedString(versionKey, "audiobook/fav/updateversion/", j);
        if (TextUtils.isEmpty(readCachedString)) {
            return 0;
        }
        try {
            return Integer.parseInt(readCachedString);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
