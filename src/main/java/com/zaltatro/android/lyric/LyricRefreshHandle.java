package com.zaltatro.android.lyric;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Moves the shown lyric along with the song: while it runs it hands the player's position to
 * LyricManager every REFRESH_INTERVAL_MS. pauseRefresh/resumeRefresh hold it while nothing
 * shows the lyric; stopRefresh ends it.
 */
public class LyricRefreshHandle {

    static final long REFRESH_INTERVAL_MS = 100;

    private static final LyricRefreshHandle INSTANCE = new LyricRefreshHandle();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (running && !paused) {
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    };

    public static LyricRefreshHandle getInstance() {
        return INSTANCE;
    }

    public synchronized void startRefresh() {
        running = true;
        paused = false;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public synchronized void stopRefresh() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public synchronized void pauseRefresh() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public synchronized void resumeRefresh() {
        paused = false;
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void start() {
        startRefresh();
    }

    public void resume() {
        resumeRefresh();
    }

    /** Ends the refreshing for good (the screen that showed the lyric goes). */
    public void release() {
        stopRefresh();
    }

    /**
     * Drops the refresh that is due, so that after a seek the lyric moves from the new position
     * on; a running refresh goes on from now.
     */
    public synchronized void clearPending() {
        handler.removeCallbacks(tick);
        if (running && !paused) {
            handler.postDelayed(tick, REFRESH_INTERVAL_MS);
        }
    }

    public void clear() {
        clearPending();
    }

    public void reset() {
        clearPending();
    }

    public void resetRefresh() {
        clearPending();
    }

    /** Hands the player's position to the lyric once. */
    public void refresh() {
        LyricManager.getInstance().setPosition(PlaybackServiceUtil.getCurrentPosition());
    }
}
