package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the listener interface of the native player library (libkgplayer), which can't be
 * had: the native side calls onNativeCrashed with the crash's details when the process crashes in
 * native code. This build has no native player, so nothing calls it.
 */
public interface JniGlobalEventListen {
    void onNativeCrashed(String[] info);
}
