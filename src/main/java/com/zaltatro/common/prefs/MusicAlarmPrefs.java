package com.zaltatro.common.prefs;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The music alarm's settings: whether an alarm is set, and what the timer does when it runs out
 * (0 stops playback; -1 before it was chosen).
 */
public class MusicAlarmPrefs extends BasePreference {
    private static volatile MusicAlarmPrefs instance;

    private MusicAlarmPrefs() {
        super("music_alarm");
    }

    public static MusicAlarmPrefs getInstance() {
        if (instance == null) {
            synchronized (MusicAlarmPrefs.class) {
                if (instance == null) {
                    instance = new MusicAlarmPrefs();
                }
            }
        }
        return instance;
    }

    public boolean isMusicAlarmSet() {
        return readBoolean("music_alarm_set", false);
    }

    public int getTimerAction() {
        return readInt("timer_action", -1);
    }
}
