package com.zaltatro.framework.service.ipc.core.alarm;

import com.zaltatro.common.prefs.MusicAlarmPrefs;

/** The music alarm (the timer that stops the music) as the main screen sees it. */
public class MusicAlarmProxy {

    private static final MusicAlarmProxy INSTANCE = new MusicAlarmProxy();

    public static MusicAlarmProxy getInstance() {
        return INSTANCE;
    }

    /** The alarm ran out or was stopped: it is no longer set. */
    public void cancel() {
        MusicAlarmPrefs.getInstance().writeBoolean("music_alarm_set", false);
    }
}
