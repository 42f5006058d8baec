package com.zaltatro.framework.audioad.record;

/**
 * Counts what happened to the audio ads played in this process (for now the skips) until they
 * are read and reset.
 */
public class AdPlayRecorder {

    private static final AdPlayRecorder instance = new AdPlayRecorder();

    private int skips;

    public static AdPlayRecorder getInstance() {
        return instance;
    }

    public synchronized void onSkip() {
        skips++;
    }

    /** The skips since the last call. */
    public synchronized int takeSkips() {
        int n = skips;
        skips = 0;
        return n;
    }
}
