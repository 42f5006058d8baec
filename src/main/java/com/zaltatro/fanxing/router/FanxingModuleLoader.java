/*
 * Singleton whose load registers EaseOutInterpolator; load checks the volatile loaded flag outside
 * and inside lock, so concurrent calls from the startActivity and startFragment warm-up in
 * ActivityRouter run it one at a time.
 */
package com.zaltatro.fanxing.router;

public class FanxingModuleLoader {

    private static volatile FanxingModuleLoader instance = null;

    private FanxingModuleLoader() {
    }

    public static FanxingModuleLoader getInstance() {
        if (instance == null) {
            synchronized (FanxingModuleLoader.class) {
                if (instance == null) {
                    instance = new FanxingModuleLoader();
                }
            }
        }
        return instance;
    }

    private volatile boolean loaded = false;
    private final byte[] lock = new byte[0];

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        if (loaded) return;
        synchronized (lock) {
            if (loaded) return;
            EaseOutInterpolator.register();
        }
    }

}
