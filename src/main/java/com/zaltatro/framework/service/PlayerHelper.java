package com.zaltatro.framework.service;

import android.content.Context;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the player that PlayerManager holds: a kept copy of its queue (savePlayQueue,
 * hasSavedQueue), the manager that the service registered, a ready flag, and the run mode's
 * play by tempo, which queues the local songs nearest to a BPM.
 */
public class PlayerHelper {
    /** Local songs within this many beats of the wanted tempo are played by playByBpm. */
    private static final int BPM_RANGE = 10;

    private static final PlayerHelper INSTANCE = new PlayerHelper();

    private PlayerManager manager;
    private KGMusicWrapper[] savedQueue;
    private int savedIndex;
    private boolean ready;

    public static PlayerHelper getInstance() {
        return INSTANCE;
    }

    /** Keeps the manager's queue and current index; with keepEmpty false an empty queue clears the copy. */
    public synchronized void savePlayQueue(PlayerManager playerManager, boolean keepEmpty) {
        KGMusicWrapper[] queue = playerManager.getQueueRange(0, playerManager.getQueueSize2());
        if ((queue == null || queue.length == 0) && !keepEmpty) {
            savedQueue = null;
            return;
        }
        savedQueue = queue == null ? new KGMusicWrapper[0] : queue;
        savedIndex = playerManager.getCurrentIndex();
    }

    public synchronized boolean hasSavedQueue() {
        return savedQueue != null && savedQueue.length > 0;
    }

    public synchronized void setFlag(boolean flag) {
        ready = flag;
    }

    /** True once a manager is registered and the flag is set. */
    public synchronized boolean isReady() {
        return ready && manager != null;
    }

    public synchronized void register(PlayerManager playerManager) {
        manager = playerManager;
    }

    public synchronized void release() {
        manager = null;
        savedQueue = null;
        savedIndex = 0;
        ready = false;
    }

    /**
     * Plays the local songs whose tempo lies within BPM_RANGE of bpm, nearest first. False when
     * no local song has such a tempo; nothing is played then.
     */
    public static boolean playByBpm(Context context, Initiator initiator, int bpm, boolean isAuto) {
        List<LocalMusic> songs = new ArrayList<LocalMusic>();
        for (LocalMusic music : LocalMusicHelper.getLocalMusicList()) {
            if (LocalMusicHelper.isValidBpm(music.getBpm()) && Math.abs(music.getBpm() - bpm) <= BPM_RANGE) {
                songs.add(music);
            }
        }
        if (songs.isEmpty()) {
            return false;
        }
        final int target = bpm;
        java.util.Collections.sort(songs, new java.util.Comparator<LocalMusic>() {
            @Override
            public int compare(LocalMusic a, LocalMusic b) {
                return Math.abs(a.getBpm() - target) - Math.abs(b.getBpm() - target);
            }
        });
        play(songs, initiator);
        return true;
    }

    /** Plays all local songs, as the run mode does when no song matches the tempo. */
    public static void playDefault(Context context) {
        List<LocalMusic> songs = LocalMusicHelper.getLocalMusicList();
        if (songs != null && !songs.isEmpty()) {
            play(songs, null);
        }
    }

    private static void play(List<LocalMusic> songs, Initiator initiator) {
        KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.size()];
        for (int i = 0; i < wrappers.length; i++) {
            wrappers[i] = new KGMusicWrapper(songs.get(i), "", initiator);
        }
        PlayerManager.getInstance().playWrappersFrom(wrappers, 0, true, true);
    }
}
