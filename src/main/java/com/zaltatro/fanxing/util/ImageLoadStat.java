package com.zaltatro.fanxing.util;

/** The live list's first-screen image timing: flush reports what was timed when the list leaves the screen. */
public class ImageLoadStat {
    public static final ImageLoadStat INSTANCE = new ImageLoadStat();

    /** Reports the stages timed so far as a partial timing (ListImageTimer). */
    public void flush() {
        ListImageTimer.instance.reportPartial();
    }
}
