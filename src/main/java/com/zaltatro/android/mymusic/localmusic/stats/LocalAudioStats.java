package com.zaltatro.android.mymusic.localmusic.stats;

/**
 * Which kind of local audio the pages are counting for the statistics: the program page sets its
 * kind when it opens, and the local audio page adds its kind when its tab's audio changes. The
 * kinds are bit flags, so the kinds recorded since the last set stay together.
 */
public final class LocalAudioStats {

    private static final LocalAudioStats INSTANCE = new LocalAudioStats();

    private long statType;

    private LocalAudioStats() {
    }

    public static LocalAudioStats getInstance() {
        return INSTANCE;
    }

    /** Starts the count over with the kind given. */
    public synchronized void setStatType(long type) {
        statType = type;
    }

    /** Adds the kind given to the kinds counted. */
    public synchronized void record(long type) {
        statType |= type;
    }
}
