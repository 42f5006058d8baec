package com.zaltatro.framework.avatar.protocol;

import android.os.SystemClock;

/**
 * Keeps the player page's last switch of its singer-avatar display: a change of the screen mode
 * (the full-screen avatar) or of the background mode (the avatar or the album cover), with its
 * kind, its flag and when it happened (elapsed real time, ms), so that the avatar's measurements
 * can tell which switch came last.
 */
public class AvatarSwitchRecorder {

    private static final AvatarSwitchRecorder INSTANCE = new AvatarSwitchRecorder();

    private String lastKind;
    private boolean lastScreenChange;
    private boolean lastOn;
    private long lastTime;

    public static AvatarSwitchRecorder getInstance() {
        return INSTANCE;
    }

    /** The page went to (on) or left a full-screen avatar mode; kind names the switch ("screen"). */
    public synchronized void recordScreenChange(String kind, boolean on) {
        record(kind, true, on);
    }

    /** The page's background went to (on) or left the avatar or cover mode; kind names the switch ("avatar"). */
    public synchronized void recordModeChange(String kind, boolean on) {
        record(kind, false, on);
    }

    private void record(String kind, boolean screenChange, boolean on) {
        lastKind = kind;
        lastScreenChange = screenChange;
        lastOn = on;
        lastTime = SystemClock.elapsedRealtime();
    }

    public synchronized String getLastKind() {
        return lastKind;
    }

    public synchronized boolean isLastScreenChange() {
        return lastScreenChange;
    }

    public synchronized boolean isLastOn() {
        return lastOn;
    }

    public synchronized long getLastTime() {
        return lastTime;
    }
}
