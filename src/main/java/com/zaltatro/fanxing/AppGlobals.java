package com.zaltatro.fanxing;

/**
 * The live module's globals: the config its server handed out, null until one has been loaded.
 */
public final class AppGlobals {

    public static volatile Config config;

    private AppGlobals() {
    }

    /** The server's switches, as numbers: 1 on, 0 off. */
    public static class Config {
        public int isOpenCollectListData;
    }
}
