package com.zaltatro.android.app.player;

/**
 * Counts the songs played in this process. Each song change reaches it through setNeedReport or
 * setActive (the meta-change handlers of the activities call one of them), and the live entries
 * read the count for their reports.
 */
public class PlayerCountHelper {
    private static volatile PlayerCountHelper instance;

    private int count;
    private boolean needReport;
    private boolean active;

    public static PlayerCountHelper getInstance() {
        if (instance == null) {
            synchronized (PlayerCountHelper.class) {
                if (instance == null) {
                    instance = new PlayerCountHelper();
                }
            }
        }
        return instance;
    }

    /** A song changed: it counts, and its report waits until needReport is set again. */
    public synchronized void setNeedReport(boolean needReport) {
        this.needReport = needReport;
        count++;
    }

    /** A song changed while another page was in front; it counts the same way. */
    public synchronized void setActive(boolean active) {
        this.active = active;
        count++;
    }

    public synchronized boolean isNeedReport() {
        return needReport;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /** The songs played so far; without the current one when includeCurrent is false. */
    public synchronized int getCount(boolean includeCurrent) {
        return includeCurrent ? count : Math.max(count - 1, 0);
    }

    public int getPlayCount(boolean includeCurrent) {
        return getCount(includeCurrent);
    }
}
