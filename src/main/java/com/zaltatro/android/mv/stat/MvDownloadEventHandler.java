package com.zaltatro.android.mv.stat;

/**
 * The part of an MV that is cached, in percent of its length: from where its download started to
 * how far it got. Without network the page seeks only inside it.
 */
public class MvDownloadEventHandler {

    private int start;
    private int progress;

    /** The download starts at this percent; nothing after it is cached yet. */
    public MvDownloadEventHandler(int startPercent) {
        this.start = clamp(startPercent);
        this.progress = this.start;
    }

    /** The download reached this percent. */
    public void setProgress(int percent) {
        progress = Math.max(start, clamp(percent));
    }

    /** Whether the cached part holds this percent. */
    public boolean canSeekTo(int percent) {
        return percent >= start && percent <= progress;
    }

    /**
     * The percent to seek to instead of one outside the cached part: its nearer end. With the
     * current position already outside it, the current position stays.
     */
    public int findSeekPercent(int percent, int currentPercent) {
        if (canSeekTo(percent)) {
            return percent;
        }
        if (!canSeekTo(currentPercent)) {
            return currentPercent;
        }
        return percent < start ? start : progress;
    }

    /** A seek outside the cached part makes the download start again from there. */
    public void onSeekTo(int percent) {
        if (!canSeekTo(percent)) {
            start = clamp(percent);
            progress = start;
        }
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
