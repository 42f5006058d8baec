package com.zaltatro.fanxing.router;

/**
 * Loads the route table of the second live plug-in module (ModuleType.Fanxing2).
 * ActivityRouter calls load() before each route while isLoaded() is false.
 */
public class ModuleMapLoader {

    private static volatile ModuleMapLoader instance = null;

    private volatile boolean loaded = false;
    private final byte[] lock = new byte[0];

    private ModuleMapLoader() {
    }

    public static ModuleMapLoader getInstance() {
        if (instance == null) {
            synchronized (ModuleMapLoader.class) {
                if (instance == null) {
                    instance = new ModuleMapLoader();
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
            Fanxing2ModuleMap.registerFanxing2Modules();
            loaded = true;
        }
    }
}
