package com.zaltatro.android.common.flowzone;

import com.zaltatro.android.common.entity.KGSong;

/** Shared song-list constants. */
public final class FlowZoneUtils {

    /** The empty song array handed out for an empty list; callers must not write into it. */
    public static final KGSong[] EMPTY_SONGS = new KGSong[0];

    private FlowZoneUtils() {
    }
}
