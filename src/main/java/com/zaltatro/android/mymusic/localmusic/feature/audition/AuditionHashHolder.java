package com.zaltatro.android.mymusic.localmusic.feature.audition;

/** The hash of the song whose trial clip (audition) is being played; "" when none is. */
public final class AuditionHashHolder {

    private static volatile String hash = "";

    private AuditionHashHolder() {
    }

    public static void setHash(String value) {
        hash = value == null ? "" : value;
    }

    public static String getHash() {
        return hash;
    }
}
