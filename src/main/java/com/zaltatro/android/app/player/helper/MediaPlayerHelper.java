package com.zaltatro.android.app.player.helper;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * The main screen's own small player for short sounds (a guide's voice, a preview), apart from
 * the playback service; released with the screen.
 */
public class MediaPlayerHelper {
    private final Activity activity;
    private MediaPlayer player;

    public MediaPlayerHelper(Activity activity) {
        this.activity = activity;
    }

    /** The player, made on first use. */
    public synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
