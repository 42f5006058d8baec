package com.zaltatro.ktv.framework.service;

import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

/**
 * The KTV side of a player manager's player: the KTV volume (0..100) and the song time that the
 * KTV screen reports, which the accompaniment is kept in step with.
 */
public class KtvController extends PlaybackAdapter {
    /** How far (ms) the player may drift from the reported time before it is moved back. */
    private static final int SYNC_TOLERANCE_MS = 300;
    private static final int FULL_VOLUME = 100;

    private int volume = FULL_VOLUME;
    private int time;

    public KtvController(KGPlayer player) {
        super(player);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(FULL_VOLUME, volume));
        if (player != null) {
            player.setVolume(this.volume / (float) FULL_VOLUME);
        }
    }

    public int getVolume() {
        return volume;
    }

    /** Back to full volume and time 0, for a new source. */
    public void reset() {
        volume = FULL_VOLUME;
        time = 0;
    }

    /** The song time (ms) that the KTV screen is at now. */
    public void updateTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    /** Seeks the playing player to time when it has drifted from it by more than the tolerance. */
    public void syncTime(int time) {
        if (player == null || !player.isPlaying() || !player.isSeekable()) {
            return;
        }
        if (Math.abs(player.getCurrentPosition() - time) > SYNC_TOLERANCE_MS) {
            player.seekTo(time);
        }
    }
}
