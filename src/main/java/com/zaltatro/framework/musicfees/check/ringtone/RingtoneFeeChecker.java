package com.zaltatro.framework.musicfees.check.ringtone;

import android.app.Activity;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.utils.DebugLog;

/**
 * Checks, for the screen that asks, whether a song may be had as a ringtone: its ringtone fee
 * check is queued, and the check downloads the song when it may.
 */
public class RingtoneFeeChecker<T extends Activity> {

    private final T activity;
    private final KGSong song;

    public RingtoneFeeChecker(T activity, KGSong song) {
        this.activity = activity;
        this.song = song;
    }

    /** Queues the check; fromSearch: the song was found by a search. */
    public void start(boolean fromSearch) {
        if (activity == null || activity.isFinishing() || song == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("RingtoneFeeChecker", "start " + song.getHashValue() + " fromSearch=" + fromSearch);
        }
        MusicFeesLauncher.startRingtoneFees(song, null, false);
    }
}
