package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;

/**
 * Loads the route table of the live media module (ModuleType.FanxingMedia). No page of this
 * module is opened in this code base, so the table it registers is empty.
 * ActivityRouter calls load() before each route while isLoaded() is false.
 */
public class MvPageLoader {

    private static volatile MvPageLoader instance = null;

    private volatile boolean loaded = false;
    private final byte[] lock = new byte[0];

    private MvPageLoader() {
    }

    public static MvPageLoader getInstance() {
        if (instance == null) {
            synchronized (MvPageLoader.class) {
                if (instance == null) {
                    instance = new MvPageLoader();
                }
            }
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        if (loaded) return;
        synchronized (lock) {
            if (loaded) return;
            ActivityRouter.getInstance().registerModule(ModuleType.FanxingMedia,
                    new HashMap<Integer, String>(), new HashMap<Integer, String>());
            loaded = true;
        }
    }
}
