package com.zaltatro.android.launcher;

import android.content.Context;

/**
 * The home screen's shared state: the device sizes and the layout loader, made once for the app
 * (init) so that the listen page can load the layout before the launcher binds it.
 */
public class RightMenuBuilder {

    private static final String PREFS_NAME = "com.zaltatro.android.launcher.prefs";

    /** The device profile of the home screen. */
    public static class Config {
        public final LauncherScreen screen;

        Config(LauncherScreen screen) {
            this.screen = screen;
        }
    }

    private static volatile RightMenuBuilder instance;

    private final Config config;
    private final ItemDbWriter loader;

    private RightMenuBuilder(Context context) {
        CellPosition cells = new CellPosition(context);
        this.config = new Config(cells.layout);
        this.loader = new ItemDbWriter(null);
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (RightMenuBuilder.class) {
                if (instance == null) {
                    instance = new RightMenuBuilder(context.getApplicationContext());
                }
            }
        }
    }

    /** Null before init. */
    public static RightMenuBuilder getInstance() {
        return instance;
    }

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    public Config getConfig() {
        return config;
    }

    public ItemDbWriter getLoader() {
        return loader;
    }

    /** The loader, now reporting to the launcher. */
    public ItemDbWriter createLoader(ItemDbWriter.Listener launcher) {
        loader.setListener(launcher);
        return loader;
    }
}
