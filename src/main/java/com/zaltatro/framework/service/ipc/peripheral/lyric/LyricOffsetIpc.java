package com.zaltatro.framework.service.ipc.peripheral.lyric;

/**
 * The three parts of the lyric's offset, in milliseconds, that the service adds up before it
 * tells the lyric views where the song is: the base offset of the song's lyric, the extra offset
 * of its source and the user's own adjustment. Each starts at 0.
 */
public class LyricOffsetIpc {

    private static volatile long baseOffset;
    private static volatile long extraOffset;
    private static volatile long userOffset;

    public static long getBaseOffset() {
        return baseOffset;
    }

    public static void setBaseOffset(long offset) {
        baseOffset = offset;
    }

    public static long getExtraOffset() {
        return extraOffset;
    }

    public static void setExtraOffset(long offset) {
        extraOffset = offset;
    }

    public static long getUserOffset() {
        return userOffset;
    }

    public static void setUserOffset(long offset) {
        userOffset = offset;
    }
}
