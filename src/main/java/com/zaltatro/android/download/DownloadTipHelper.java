package com.zaltatro.android.download;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The download pages' tips of one kind (2 and 3: the one-key download tips) that are done with:
 * once all downloads start, they aren't offered again.
 */
public class DownloadTipHelper {
    private static final String PREFS = "download_tips";

    /** The tip of this kind is done with. */
    public static void a(int type) {
        KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("done_" + type, true).apply();
    }

    public static boolean isDone(int type) {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean("done_" + type, false);
    }
}
