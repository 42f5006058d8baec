package com.zaltatro.framework.musicfees.check.task;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.utils.DebugLog;

/**
 * The fee check that a song menu's ringtone item (and the player's ringtone button) starts for one
 * song: the song's ringtone fee task is queued with the screen's fee listener, which shows the
 * progress and takes the result. The song may be a KGSong or a KGMusic (or one of its list forms).
 */
public class FeesCheckTask<T> {

    private final AbsFrameworkFragment fragment;
    private final MusicFeesListener listener;
    private final T song;

    public FeesCheckTask(AbsFrameworkFragment fragment, MusicFeesListener listener, T song) {
        this.fragment = fragment;
        this.listener = listener;
        this.song = song;
    }

    public void execute() {
        execute(0, false);
    }

    /**
     * entry: the caller's code for the check (the player's button 1 and menu 2, a song menu the
     * song's fee quality, search 3 and 4); it is logged with the check.
     */
    public void execute(int entry) {
        execute(entry, false);
    }

    /**
     * Nothing is queued for a missing song or a screen that is gone. saveTask keeps the task
     * while the screen is in the background.
     */
    public void execute(int entry, boolean saveTask) {
        KGSong kgSong = toSong(song);
        if (kgSong == null || (fragment != null && !fragment.isAlive())) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("FeesCheckTask", "ringtone check " + kgSong.getHashValue() + " entry=" + entry);
        }
        MusicFeesLauncher.startRingtoneFees(kgSong, listener, saveTask);
    }

    private static KGSong toSong(Object song) {
        if (song instanceof KGSong) {
            return (KGSong) song;
        }
        if (song instanceof KGMusic) {
            return ((KGMusic) song).toKGSong();
        }
        return null;
    }
}
