package com.zaltatro.common.player.core.loader;

import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppInitializer;

/**
 * Loads the player's native code once the service has named the library folder
 * (AppInitializer.initLibraryPath): the app's key library and the native player library.
 * A failed load leaves the managers on their MediaPlayer fallback.
 */
public class PlayerBootstrap {

    public static void init() {
        AppInitializer.init(KGCommonApplication.getContext());
        LibraryManager.loadLibrary();
    }
}
