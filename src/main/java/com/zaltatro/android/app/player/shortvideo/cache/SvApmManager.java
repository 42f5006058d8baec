package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.common.apm.core.ApmManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The APM measurements of the player page's short videos, one video at a time: the time to its
 * first frame (from the start of its play, "41051"; whether the source was made ahead of time),
 * and how its play ended ("41052": the end code, how often and how long it buffered).
 * {@link #reset()} drops the measurements still open (the tab went away).
 */
public class SvApmManager {

    private static final String KEY_FIRST_FRAME = "41051";
    private static final String KEY_PLAY = "41052";

    private static volatile SvApmManager instance;

    /** The videos whose first frame is awaited, with when their play started (ms). */
    private final Map<String, Long> firstFrameStarts = new HashMap<>();

    public static SvApmManager getInstance() {
        if (instance == null) {
            synchronized (SvApmManager.class) {
                if (instance == null) {
                    instance = new SvApmManager();
                }
            }
        }
        return instance;
    }

    /** The video starts to play; preCreated: its source was made before it was shown. */
    public synchronized void startFirstFrame(String videoId, boolean preCreated) {
        if (videoId == null) {
            return;
        }
        firstFrameStarts.clear();
        firstFrameStarts.put(videoId, System.currentTimeMillis());
        ApmManager apm = ApmManager.getInstance();
        apm.start(KEY_FIRST_FRAME);
        apm.addParam(KEY_FIRST_FRAME, "userdefined", videoId);
        apm.addParam(KEY_FIRST_FRAME, "state_1", preCreated ? "1" : "0");
    }

    /** The video's first frame showed at time (ms): the first-frame measurement ends. */
    public synchronized void onFirstFrameRendered(String videoId, long time) {
        Long start = videoId == null ? null : firstFrameStarts.remove(videoId);
        if (start == null) {
            return;
        }
        ApmManager apm = ApmManager.getInstance();
        apm.addParam(KEY_FIRST_FRAME, "first_frame_time", String.valueOf(Math.max(0L, time - start)));
        apm.end(KEY_FIRST_FRAME);
    }

    /** The video's play ended with the code, having buffered bufCount times for bufDuration ms. */
    public synchronized void endPlay(String videoId, int what, int bufCount, int bufDuration) {
        if (videoId == null) {
            return;
        }
        if (firstFrameStarts.remove(videoId) != null) {
            // it ended before its first frame showed
            ApmManager.getInstance().cancel(KEY_FIRST_FRAME);
        }
        ApmManager apm = ApmManager.getInstance();
        apm.start(KEY_PLAY);
        apm.addParam(KEY_PLAY, "userdefined", videoId);
        apm.addParam(KEY_PLAY, "fs", String.valueOf(what));
        apm.addParam(KEY_PLAY, "buf_count", String.valueOf(bufCount));
        apm.addParam(KEY_PLAY, "buf_time", String.valueOf(bufDuration));
        apm.end(KEY_PLAY);
    }

    /** Drops the measurements still open. */
    public synchronized void reset() {
        if (!firstFrameStarts.isEmpty()) {
            firstFrameStarts.clear();
            ApmManager.getInstance().cancel(KEY_FIRST_FRAME);
        }
    }
}
