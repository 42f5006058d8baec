package com.zaltatro.android.netmusic.radio.runner;

import com.zaltatro.common.constant.StoragePaths;

/** Fixed values of the running feature. */
public final class RunnerDefaults {
    /** Where the run result's map screenshot is saved for sharing. */
    public static final String BITMAP_PATH = StoragePaths.playerRunShareImage;

    private RunnerDefaults() {
    }
}
