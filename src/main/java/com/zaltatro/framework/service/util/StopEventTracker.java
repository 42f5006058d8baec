package com.zaltatro.framework.service.util;

/** Writes to the service log each time the player stops, with the code of the stop event. */
public class StopEventTracker {
    private static final StopEventTracker INSTANCE = new StopEventTracker();
    private int count;

    public static StopEventTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(int code) {
        count++;
        ServiceLog.write("StopEventTracker", "stop " + count + ": " + code);
    }
}
