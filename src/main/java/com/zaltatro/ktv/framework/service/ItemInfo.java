package com.zaltatro.ktv.framework.service;

import com.zaltatro.common.player.kugouplayer.RecordController;

/**
 * The segue (sung bridge) state of a recorder: which segue runs, whether it has started or is in
 * progress, and the time and length that the screen last reported for it.
 */
public class ItemInfo {
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_IN_PROGRESS = 2;
    public static final int STATE_DONE = 3;

    private final RecordController recorder;
    private int segueId;
    private int state = STATE_IDLE;
    private int time;
    private int length;
    private boolean prepared;

    public ItemInfo(RecordController recorder) {
        this.recorder = recorder;
    }

    public synchronized void onSegueStart(int segueId) {
        this.segueId = segueId;
        this.state = STATE_STARTED;
    }

    public synchronized void onSegueProgress(int segueId) {
        if (this.segueId == segueId) {
            state = STATE_IN_PROGRESS;
        }
    }

    public synchronized void onSegueProgressDone(int segueId) {
        if (this.segueId == segueId) {
            state = STATE_DONE;
        }
    }

    /** The screen's time and length of the current segue, and whether its piece is prepared. */
    public synchronized void onSegueUpdate(int time, int length, boolean prepared) {
        this.time = time;
        this.length = length;
        this.prepared = prepared;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getTime() {
        return time;
    }

    public synchronized int getLength() {
        return length;
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }
}
