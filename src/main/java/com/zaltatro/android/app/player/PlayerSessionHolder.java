package com.zaltatro.android.app.player;

import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The player's state kept while the runner radio takes over the player: the song that played, its
 * position and whether it was playing, so that it can be taken up again when the run ends.
 */
public class PlayerSessionHolder {
    private static final PlayerSessionHolder INSTANCE = new PlayerSessionHolder();

    private KGMusicWrapper savedItem;
    private int savedPosition;
    private boolean savedPlaying;

    public static PlayerSessionHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void savePlayerState(PlayerManager player) {
        savedItem = player.getCurrentItem();
        savedPosition = player.getCurrentPosition();
        savedPlaying = player.isPlaying();
    }
}
