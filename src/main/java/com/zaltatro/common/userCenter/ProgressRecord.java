/*
 * A snapshot of a progress value against its maximum at a timestamp, with a validity flag; no
 * setters exist, so each value stays as constructed.
 */
package com.zaltatro.common.userCenter;

public class ProgressRecord {
    private long timestamp;
    private int progress;
    private int maxProgress;
    /**
     * Defaults to true, so records from the three-argument constructor always report valid.
     */
    private boolean valid = true;

    public ProgressRecord(long timestamp, int progress, int maxProgress) {
        this.timestamp = timestamp;
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    public ProgressRecord(long timestamp, int progress, int maxProgress, boolean valid) {
        this.timestamp = timestamp;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.valid = valid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isValid() {
        return this.valid;
    }
}
