package com.zaltatro.common.player.kugouplayer;

/**
 * Loads the native player library that the extended player (KGPlayerImpl) needs. This build
 * ships no native player, so the load fails and the managers fall back to KGPlayer on
 * android.media.MediaPlayer, as their initPlayer2 overrides do when no player was made.
 */
public class LibraryManager {
    private static Boolean loaded;

    public static synchronized boolean loadLibrary() {
        if (loaded == null) {
            try {
                System.loadLibrary("kgplayer");
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
