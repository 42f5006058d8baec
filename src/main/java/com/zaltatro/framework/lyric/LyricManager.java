package com.zaltatro.framework.lyric;

import com.zaltatro.android.lyric.LyricRefreshHandle;

/**
 * The lyric of the song that plays and the position that it is shown at. stop ends the lyric's
 * refreshing; reset forgets the position, clear the lyric too.
 */
public class LyricManager {

    private static final LyricManager INSTANCE = new LyricManager();

    private LyricData lyricData;
    private long position;

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    public synchronized LyricData getLyricData() {
        return lyricData;
    }

    public synchronized LyricData getCurrentLyricData() {
        return lyricData;
    }

    public synchronized void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        this.position = 0;
    }

    public synchronized void setPosition(long position) {
        this.position = position;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized void reset() {
        position = 0;
    }

    public synchronized void clear() {
        lyricData = null;
        position = 0;
    }

    public void stop() {
        LyricRefreshHandle.getInstance().stopRefresh();
    }
}
