package com.zaltatro.framework.musicfees.download;

import android.app.Activity;

import com.zaltatro.framework.musicfees.MusicFeeDispatcher;

/** Opens the music membership's buy page for a fee icon the user tapped, reached from fromType. */
public final class MusicFeeDialogLauncher {

    private MusicFeeDialogLauncher() {
    }

    public static void show(Activity activity, int fromType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MusicFeeDispatcher.openPayPage(activity, fromType, 0);
    }
}
