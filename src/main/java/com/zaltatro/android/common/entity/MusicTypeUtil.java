package com.zaltatro.android.common.entity;

/**
 * Music types of the local song table. A song with no local row is given NO_RECORD (-100); every
 * type stored in the table (0 and up) is a local song.
 */
public final class MusicTypeUtil {
    public static final int NO_RECORD = -100;

    private MusicTypeUtil() {
    }

    public static boolean isLocalType(int type) {
        return type >= 0;
    }
}
