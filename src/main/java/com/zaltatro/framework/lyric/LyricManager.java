package com.zaltatro.framework.lyric;

import android.view.View;

import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric4.BaseLyricView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lyric of the song that plays and the position that it is shown at. stop ends the lyric's
 * refreshing; reset forgets the position, clear the lyric too. The lyric views added here are
 * redrawn on refresh and read the lyric and the position from here.
 */
public class LyricManager {

    private static final LyricManager INSTANCE = new LyricManager();

    private final List<View> lyricViews = new CopyOnWriteArrayList<>();
    private LyricData lyricData;
    private long position;
    private String lyricKey = "";

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    /** A manager of its own, for a lyric shown beside the playing one (such as a search result's). */
    public static LyricManager create() {
        return new LyricManager();
    }

    /** Makes the lyric view show this manager's lyric at its position. */
    public void attachView(BaseLyricView view) {
        if (view != null) {
            view.setLyricManager(this);
            addLyricView(view);
        }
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

    /** The position (ms) that the lyric is shown at, as after a seek. */
    public void setCurrentTime(long time) {
        setPosition(time);
    }

    public void addLyricView(View view) {
        if (view != null && !lyricViews.contains(view)) {
            lyricViews.add(view);
        }
    }

    public void removeLyricView(View view) {
        lyricViews.remove(view);
    }

    /** Redraws the added lyric views at the current lyric and position. */
    public void refresh() {
        for (View view : lyricViews) {
            view.postInvalidate();
        }
    }

    public synchronized void reset() {
        position = 0;
    }

    public synchronized void clear() {
        lyricData = null;
        position = 0;
    }

    /** Starts redrawing the lyric views as the position moves on. */
    public void start() {
        LyricRefreshHandle.getInstance().startRefresh();
    }

    public void stop() {
        LyricRefreshHandle.getInstance().stopRefresh();
    }

    /**
     * The player page shows (true) or went out of sight; LyricVisibilityManager keeps it for the
     * lyric work elsewhere, as the page's pause sets it there directly.
     */
    public void setPlayerVisible(boolean visible) {
        LyricVisibilityManager.getInstance().setVisible(visible);
    }

    /** Whether a lyric view shows on screen now. */
    public boolean isLyricVisible() {
        for (View view : lyricViews) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The song whose lyric the views wait for (its hash); "" when none is awaited. */
    public synchronized void setLyricKey(String key) {
        lyricKey = key == null ? "" : key;
    }

    public synchronized String getLyricKey() {
        return lyricKey;
    }

    /** Records how the lyric load went and whether the lyric was on screen meanwhile. */
    public void reportLoad(LyricDownloaderApm.LyricApm apm, boolean visible) {
        report("load", apm, visible);
    }

    /** Records a lyric load that found the song not ready to play. */
    public void reportNotPrepared(LyricDownloaderApm.LyricApm apm, boolean visible) {
        report("not_prepared", apm, visible);
    }

    private void report(String kind, LyricDownloaderApm.LyricApm apm, boolean visible) {
        if (apm != null && DebugLog.isDebug) {
            DebugLog.d("LyricManager", kind + " hash=" + apm.hash + " ok=" + apm.success + " error=" + apm.errorCode
                    + " ms=" + apm.getDuration() + " visible=" + visible);
        }
    }

    /** Forgets the lyric kept for the song, when the main screen goes. */
    public void clearCache() {
        clear();
    }

    /**
     * Lets go of the lyric views, when the screen that shows them goes; for the playing song's
     * lyric (the main screen) the refreshing stops too.
     */
    public void release() {
        if (this == INSTANCE) {
            stop();
        }
        lyricViews.clear();
    }
}
