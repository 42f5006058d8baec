package com.zaltatro.android.app.eq.util;

import com.zaltatro.common.constant.StoragePaths;

/**
 * Where the sound effect pages keep their files: a multi-room's files are named by the room's id
 * and kind (ext), the ones made to be shared under their own folder.
 */
public final class EqPathUtils {
    private static final String EQ_DIR = StoragePaths.mixesDir + ".eq/";
    private static final String EQ_SHARE_DIR = EQ_DIR + "share/";

    private EqPathUtils() {
    }

    /** The path of the room roomId's file of kind ext (".jpeg"); share: one made to be shared. */
    public static String getFilePath(String roomId, String ext, boolean share) {
        return (share ? EQ_SHARE_DIR : EQ_DIR) + "multiroom_" + (roomId == null ? "" : roomId)
                + (ext == null ? "" : ext);
    }
}
