package com.zaltatro.framework.player;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Follows where the sound goes: a bluetooth output that goes away pauses the player (as an
 * unplugged headset does), and playback resumes when it comes back; the lock screen's key plays or
 * pauses.
 */
public class PlayerRouteManager {
    private static final PlayerRouteManager INSTANCE = new PlayerRouteManager();

    private boolean pausedByDisconnect;

    public static PlayerRouteManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onBluetoothConnected() {
        if (pausedByDisconnect) {
            pausedByDisconnect = false;
            PlaybackServiceUtil.play();
        }
    }

    public synchronized void onBluetoothDisconnected() {
        if (PlaybackServiceUtil.isPlaying()) {
            pausedByDisconnect = true;
            PlaybackServiceUtil.pause();
        }
    }

    public synchronized void onLockScreenKey() {
        pausedByDisconnect = false;
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        } else {
            PlaybackServiceUtil.play();
        }
    }
}
