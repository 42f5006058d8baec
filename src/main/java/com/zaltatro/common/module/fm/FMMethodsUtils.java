package com.zaltatro.common.module.fm;

/** Sets up the FM play data when the FM player is taken into use at start. */
public class FMMethodsUtils {

    /**
     * Reads the playing radio from the FM settings, whether it plays now or waits paused (the
     * playing bar asks for it either way).
     */
    public static void initData(boolean paused) {
        FmModule.refresh();
    }
}
