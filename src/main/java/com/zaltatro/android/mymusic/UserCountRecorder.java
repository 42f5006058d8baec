package com.zaltatro.android.mymusic;

/**
 * The counts of the user page shown last: gifts received, songs, and when the account was made
 * (seconds since 1970). The user page records them each time it binds a profile.
 */
public final class UserCountRecorder {

    private static volatile int giftCount;
    private static volatile int songCount;
    private static volatile long createTime;

    private UserCountRecorder() {
    }

    public static void record(int gifts, int songs, long accountCreateTime) {
        giftCount = gifts;
        songCount = songs;
        createTime = accountCreateTime;
    }

    public static int getGiftCount() {
        return giftCount;
    }

    public static int getSongCount() {
        return songCount;
    }

    public static long getCreateTime() {
        return createTime;
    }
}
