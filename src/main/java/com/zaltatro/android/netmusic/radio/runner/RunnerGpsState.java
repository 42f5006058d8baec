package com.zaltatro.android.netmusic.radio.runner;

/** The GPS signal levels the running screens show (0 none to 3 strong). */
public final class RunnerGpsState {
    /** The level shown while no run is going on: no signal. */
    public static final int DEFAULT_LEVEL = 0;

    private RunnerGpsState() {
    }
}
