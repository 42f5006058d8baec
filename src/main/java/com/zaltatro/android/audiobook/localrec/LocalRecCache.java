package com.zaltatro.android.audiobook.localrec;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Whether the recommended-albums footer under the local (downloaded) program lists may show. It
 * shows until the user closes it with its close button; the main and the secondary list keep
 * their own flag, which stays closed across starts.
 */
public class LocalRecCache {

    private static final String PREFS_NAME = "audiobook_local_rec";
    private static final String KEY_REC_CLOSED = "rec_closed";
    private static final String KEY_SECONDARY_REC_CLOSED = "secondary_rec_closed";

    private LocalRecCache() {
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean canShowRec() {
        return !prefs().getBoolean(KEY_REC_CLOSED, false);
    }

    public static boolean canShowSecondaryRec() {
        return !prefs().getBoolean(KEY_SECONDARY_REC_CLOSED, false);
    }

    public static void closeRec() {
        prefs().edit().putBoolean(KEY_REC_CLOSED, true).apply();
    }

    public static void closeSecondaryRec() {
        prefs().edit().putBoolean(KEY_SECONDARY_REC_CLOSED, true).apply();
    }
}
