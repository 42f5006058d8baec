package com.zaltatro.common.filemanager.downloadengine.transfer;

import android.os.SystemClock;

/**
 * Measures a transfer's speed in bytes a second: the average since start, and the current speed
 * over the bytes added since the previous update.
 */
public class SpeedMeter {
    private long startTime;
    private long endTime;
    private long totalBytes;
    private long lastUpdateTime;
    private long lastUpdateBytes;
    private long speedNow;
    private boolean running;

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
        lastUpdateTime = startTime;
        endTime = 0;
        totalBytes = 0;
        lastUpdateBytes = 0;
        speedNow = 0;
        running = true;
    }

    public synchronized void addBytes(int count) {
        totalBytes += count;
    }

    /** Takes the current speed over the bytes added since the previous update. */
    public synchronized void update() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastUpdateTime;
        if (elapsed > 0) {
            speedNow = (totalBytes - lastUpdateBytes) * 1000 / elapsed;
            lastUpdateTime = now;
            lastUpdateBytes = totalBytes;
        }
    }

    public synchronized void stop() {
        if (running) {
            endTime = SystemClock.elapsedRealtime();
            running = false;
        }
        speedNow = 0;
    }

    public synchronized void finish() {
        update();
        stop();
    }

    public synchronized long getSpeedAvg() {
        long end = running ? SystemClock.elapsedRealtime() : endTime;
        long elapsed = end - startTime;
        return elapsed > 0 ? totalBytes * 1000 / elapsed : totalBytes;
    }

    public synchronized long getSpeedNow() {
        return speedNow;
    }
}
