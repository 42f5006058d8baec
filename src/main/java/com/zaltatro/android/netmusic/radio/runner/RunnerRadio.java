package com.zaltatro.android.netmusic.radio.runner;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The run that the runner radio accompanies: started or not, paused or running, its mode, the
 * time run (pauses left out), the distance, the runner's data (data[0] is the pace in steps per
 * minute) and, while recording is on, the record of the paces handed in.
 */
public class RunnerRadio {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;

    private static final RunnerRadio INSTANCE = new RunnerRadio();

    private boolean runMode;
    private boolean started;
    private boolean paused;
    private int mode;
    private long runningSince;
    private long duration;
    private boolean recordEnabled = true;
    private final List<Integer> record = new ArrayList<>();
    private int[] data = new int[0];

    public static RunnerRadio getInstance() {
        return INSTANCE;
    }

    /** Switches the run mode on or off; a new mode starts with no run. */
    public static void initMode(boolean on) {
        synchronized (INSTANCE) {
            INSTANCE.runMode = on;
            if (!on) {
                stop();
            }
        }
    }

    public static void stop() {
        synchronized (INSTANCE) {
            INSTANCE.addRunningTime();
            INSTANCE.started = false;
            INSTANCE.paused = false;
        }
        RunLocationManager.getInstance(KGCommonApplication.getContext()).stop();
    }

    public static boolean isRunning() {
        synchronized (INSTANCE) {
            return INSTANCE.started && !INSTANCE.paused;
        }
    }

    public static boolean isStarted() {
        synchronized (INSTANCE) {
            return INSTANCE.started;
        }
    }

    public static boolean isPaused() {
        synchronized (INSTANCE) {
            return INSTANCE.started && INSTANCE.paused;
        }
    }

    public static boolean isRunMode() {
        synchronized (INSTANCE) {
            return INSTANCE.runMode;
        }
    }

    /** Forgets the run: time, distance, data and record. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.duration = 0;
            INSTANCE.runningSince = INSTANCE.started && !INSTANCE.paused ? System.currentTimeMillis() : 0;
            INSTANCE.record.clear();
            INSTANCE.data = new int[0];
        }
        RunLocationManager.getInstance(KGCommonApplication.getContext()).reset();
    }

    private void addRunningTime() {
        if (started && !paused && runningSince > 0) {
            duration += System.currentTimeMillis() - runningSince;
        }
        runningSince = 0;
    }

    /** Starts a run in mode; withLocation records its track too. */
    public void start(boolean withLocation, int mode) {
        synchronized (this) {
            this.mode = mode;
            if (!started) {
                started = true;
                paused = false;
                runningSince = System.currentTimeMillis();
            }
        }
        if (withLocation) {
            RunLocationManager.getInstance(KGCommonApplication.getContext()).start();
        }
    }

    /** running true resumes the run, false pauses it. */
    public synchronized void setState(boolean running) {
        if (!started || running == !paused) {
            return;
        }
        if (running) {
            paused = false;
            runningSince = System.currentTimeMillis();
        } else {
            addRunningTime();
            paused = true;
        }
    }

    public synchronized int getStatus() {
        if (!started) {
            return STATUS_IDLE;
        }
        return paused ? STATUS_PAUSED : STATUS_RUNNING;
    }

    public synchronized int getMode() {
        return mode;
    }

    /** Milliseconds run, pauses left out. */
    public synchronized long getDuration() {
        long running = started && !paused && runningSince > 0 ? System.currentTimeMillis() - runningSince : 0;
        return duration + running;
    }

    /** Metres run. */
    public double getDistance() {
        return RunLocationManager.getInstance(KGCommonApplication.getContext()).getDistance();
    }

    public synchronized void setData(int[] values) {
        data = values != null ? values.clone() : new int[0];
        if (recordEnabled && started && !paused && data.length > 0) {
            record.add(data[0]);
        }
    }

    /** The runner's value at index, -1 when there is none. */
    public synchronized int getDataAt(int index) {
        return index >= 0 && index < data.length ? data[index] : -1;
    }

    public synchronized void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public synchronized int[] getRecord() {
        int[] values = new int[record.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = record.get(i);
        }
        return values;
    }

    public synchronized void clearRecord() {
        record.clear();
    }
}
