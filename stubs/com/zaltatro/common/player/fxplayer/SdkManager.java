// Stand-in for the native live player SDK's entry point (the fxplayer native library is not
// available): the SDK counts as ready only when the project's loader can load that library.
package com.zaltatro.common.player.fxplayer;

import android.content.Context;

public class SdkManager {
    private static volatile boolean ready;

    public static boolean init(Context context, boolean debug) {
        ready = FxLibraryLoader.loadLibrary();
        return ready;
    }
}
