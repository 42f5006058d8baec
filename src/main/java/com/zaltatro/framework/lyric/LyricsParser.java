package com.zaltatro.framework.lyric;

import android.os.SystemClock;

/**
 * Reports the measurement of a lyric search page's load: setStartTime gives the moment the search
 * began (elapsed real time, ms), report closes the record at the time it is called and hands it to
 * LyricManager with whether a lyric view shows meanwhile.
 */
public class LyricsParser {
    private static long startTime;

    public static synchronized void setStartTime(long time) {
        startTime = time;
    }

    public static synchronized void report(LyricDownloaderApm.LyricApm record) {
        if (record == null) {
            return;
        }
        record.startTime = startTime;
        record.endTime = SystemClock.elapsedRealtime();
        LyricManager.getInstance().reportLoad(record, LyricManager.getInstance().isLyricVisible());
    }
}
