/*
 * Keeps a static running flag, starting false, read through a getter synchronized on the class.
 */
package com.zaltatro.android.app.minigame.gift.queue;

public class GiftState {

    private static boolean running = false;

    public static synchronized boolean isRunning() {
        return running;
    }
}
