package com.zaltatro.android.mv.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Whether the song that plays has an MV, for the entries of the local playing list that offer it.
 * A page starts the check ({@link #startQuery()}, once, marked by {@link #queryStarted}); the
 * answer is {@link #hasMv}, valid while {@link #ready}. A change of the playing song makes the
 * answer stale ({@link #onPlayStateChanged()}).
 */
public class MvManager {

    /** The MV entries are on. */
    public static volatile boolean enabled = true;
    /** A page started the check for the current song. */
    public static volatile boolean queryStarted;
    /** The check is done for the song that plays. */
    public static volatile boolean ready;
    /** The song that plays has an MV (valid while {@link #ready}). */
    public static volatile boolean hasMv;

    private static final MvManager INSTANCE = new MvManager();

    private String checkedHash;

    public static MvManager getInstance() {
        return INSTANCE;
    }

    private MvManager() {
    }

    /** Checks whether the song that plays carries an MV. */
    public synchronized void startQuery() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        KGMusic music = wrapper == null ? null : wrapper.getMusic();
        hasMv = enabled && music != null && !TextUtils.isEmpty(music.getMvHash());
        checkedHash = PlaybackServiceUtil.getCurrentHashvalue();
        ready = true;
    }

    /** The main screen goes: the answer is dropped. */
    public synchronized void release() {
        ready = false;
        hasMv = false;
        queryStarted = false;
        checkedHash = null;
    }

    /** The player changed state: when another song plays, the answer is checked again. */
    public synchronized void onPlayStateChanged() {
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        if (!TextUtils.equals(hash, checkedHash)) {
            ready = false;
            hasMv = false;
            queryStarted = false;
        }
    }
}
