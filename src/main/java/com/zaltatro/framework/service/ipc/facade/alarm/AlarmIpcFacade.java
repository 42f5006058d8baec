package com.zaltatro.framework.service.ipc.facade.alarm;

import com.zaltatro.common.prefs.MusicAlarmPrefs;

/**
 * The music alarm (the timer that stops the music) as the player pages read it: when it goes off,
 * and whether it counts down the time after the current song ("timing" mode) instead.
 */
public class AlarmIpcFacade {
    private static final String KEY_END_TIME = "music_alarm_end_time";
    private static final String KEY_TIMING_END_TIME = "music_alarm_timing_end_time";
    private static final String KEY_TIMING_MODE = "music_alarm_timing_mode";

    /** The alarm goes off at endTime (wall clock, ms); timing: it counts down after the song instead. */
    public static void setAlarm(long endTime, boolean timing) {
        MusicAlarmPrefs prefs = MusicAlarmPrefs.getInstance();
        prefs.writeBoolean("music_alarm_set", endTime > 0);
        prefs.writeLong(timing ? KEY_TIMING_END_TIME : KEY_END_TIME, endTime);
        prefs.writeBoolean(KEY_TIMING_MODE, timing);
    }

    /** Milliseconds until the alarm goes off; 0 when none is set. */
    public static long getAlarmRemainTime() {
        return remain(KEY_END_TIME);
    }

    public static boolean isTimingMode() {
        return MusicAlarmPrefs.getInstance().isMusicAlarmSet()
                && MusicAlarmPrefs.getInstance().readBoolean(KEY_TIMING_MODE, false);
    }

    /** Milliseconds left in timing mode; 0 when none is set. */
    public static long getTimingRemainTime() {
        return remain(KEY_TIMING_END_TIME);
    }

    private static long remain(String key) {
        if (!MusicAlarmPrefs.getInstance().isMusicAlarmSet()) {
            return 0;
        }
        long end = MusicAlarmPrefs.getInstance().readLong(key, 0L);
        return Math.max(0, end - System.currentTimeMillis());
    }
}
