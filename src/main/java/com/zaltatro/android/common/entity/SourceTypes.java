package com.zaltatro.android.common.entity;

/**
 * Where a song (KGMusic.getSourceType()) came from. A song that the local scan found keeps the
 * unset type 0; a song taken from the network carries the positive id of the source that it was
 * played or fetched from (a radio's 300, the fee launcher's 1001 ...).
 */
public class SourceTypes {

    public static final int LOCAL = 0;

    /** Whether the song came from the network rather than from the local scan. */
    public static boolean isNetworkSource(int sourceType) {
        return sourceType > LOCAL;
    }
}
