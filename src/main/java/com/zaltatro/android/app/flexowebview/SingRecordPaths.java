package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.constant.StoragePaths;

/**
 * Where a sung recording is split before it is posted: the accompaniment and the voice, each an
 * m4a file under the app's recording folder. Each conversion writes them anew.
 */
public final class SingRecordPaths {
    private static final String SING_RECORD_DIR = StoragePaths.mixesDir + ".singrecord/";

    public static final String ACC_OUTPUT_PATH = SING_RECORD_DIR + "acc_output.m4a";
    public static final String VOICE_OUTPUT_PATH = SING_RECORD_DIR + "voice_output.m4a";

    private SingRecordPaths() {
    }
}
