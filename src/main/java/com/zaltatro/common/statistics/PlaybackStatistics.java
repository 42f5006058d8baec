package com.zaltatro.common.statistics;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Whether music is playing and in which kind of screen (the play type), and the report of both
 * for a scene, such as the app going to the background (4).
 */
public final class PlaybackStatistics {
    static final EasyTraceEvent PLAYBACK_SCENE = new EasyTraceEvent(19410, "PLAYBACK_SCENE", "统计", "播放场景");

    private static volatile boolean playing;
    private static volatile int playType;

    private PlaybackStatistics() {
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public static void recordPlayState(boolean isPlaying) {
        setPlaying(isPlaying);
    }

    public static boolean isPlaying() {
        return playing;
    }

    /** The kind of screen music now plays under (2 the lyric search). */
    public static void setPlayType(int type) {
        playType = type;
    }

    /** Reports the scene (svar1) with the play state (svar2, 1 or 0) and the play type (ivar1). */
    public static void report(int scene) {
        EasyTraceTask task = new EasyTraceTask(PLAYBACK_SCENE);
        task.setSvar1(String.valueOf(scene));
        task.setSvar2(playing ? "1" : "0");
        task.setIvar1(String.valueOf(playType));
        StatisticsReporter.report(task);
    }

    /** Music plays now: reports it under the current play type. */
    public static void reportPlaying() {
        playing = true;
        report(playType);
    }

    public static void tracePlaying() {
        reportPlaying();
    }
}
