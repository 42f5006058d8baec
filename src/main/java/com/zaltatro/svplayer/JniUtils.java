package com.zaltatro.svplayer;

import com.zaltatro.common.player.kugouplayer.LibraryManager;

/** Loads the native libraries that the short-video player runs on: the app's native player. */
public class JniUtils {
    /** True when the libraries are loaded; false when this build has none (MediaPlayer is used). */
    public static boolean loadLibrarys() {
        return LibraryManager.loadLibrary();
    }
}
