package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the global hooks of the native player library (libkgplayer), which can't be had.
 * It keeps the listener that the native side would call on a native crash; with no native player
 * in this build the native side never calls back.
 */
public class JniGlobal {
    private static volatile JniGlobalEventListen eventListen;

    public static void setEventListen(JniGlobalEventListen listen) {
        eventListen = listen;
    }
}
