package com.zaltatro.framework.service.helper;

import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Follows the song that the main player plays for one part of the service (the notification,
 * see NotificationListener). The radio index, set from the client, is shared by all of them.
 */
public abstract class PlaybackListener {

    private static volatile int radioIndex = -1;

    public static void setRadioIndex(int index) {
        radioIndex = index;
    }

    public static int getRadioIndex() {
        return radioIndex;
    }

    /** Whether what was shown for the last song must be redone at the player's state now. */
    public abstract boolean needReload(int playerState);

    /** Shows the player's current song again. */
    public abstract void reload(PlayerManager playerManager, KGMusicWrapper current, boolean isPlaying);
}
