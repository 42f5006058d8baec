package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;

/**
 * Loads the route table of the Cupid module's pages that open from the live list. No such page
 * is opened in this code base beyond CupidModuleMap's, so the table it registers is empty.
 * ActivityRouter calls load() before each route while isLoaded() is false.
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
            ActivityRouter.getInstance().registerModule(ModuleType.CUPID,
                    new HashMap<Integer, String>(), new HashMap<Integer, String>());
            loaded = true;
        }
    }
}
