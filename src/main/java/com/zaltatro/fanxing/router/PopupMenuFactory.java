package com.zaltatro.fanxing.router;

/**
 * One of the route-table loaders that ActivityRouter runs before each route while isLoaded() is
 * false. Every route id opened in this code base is registered by the other loaders, so this one
 * has no routes to add; it only records that it ran.
 */
public class PopupMenuFactory {

    private static volatile PopupMenuFactory instance = null;

    private volatile boolean loaded = false;
    private final byte[] lock = new byte[0];

    private PopupMenuFactory() {
    }

    public static PopupMenuFactory getInstance() {
        if (instance == null) {
            synchronized (PopupMenuFactory.class) {
                if (instance == null) {
                    instance = new PopupMenuFactory();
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
            loaded = true;
        }
    }
}
