package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.KGPlayer;

/**
 * Reaches the sound effects of a manager's player (BasePlayerManager.getPlaybackAdapter);
 * one subclass for the extended player, one for the plain engine.
 */
public class PlaybackAdapter {
    protected final KGPlayer player;

    public PlaybackAdapter(KGPlayer player) {
        this.player = player;
    }

    public KGPlayer getPlayer() {
        return player;
    }
}
