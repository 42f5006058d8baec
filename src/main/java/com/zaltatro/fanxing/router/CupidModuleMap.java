/*
 * Registers a single activity route, id 402915195, under ModuleType.CUPID with an empty fragment
 * map. getInstance creates the singleton lazily, and load checks the volatile loaded flag before
 * and after taking lock, so concurrent callers run the registration one at a time; ActivityRouter
 * calls load whenever isLoaded reports false.
 */
package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

public class CupidModuleMap {

    private static volatile CupidModuleMap instance = null;

    private CupidModuleMap() {
    }

    public static CupidModuleMap getInstance() {
        if (instance == null) {
            synchronized (CupidModuleMap.class) {
                if (instance == null) {
                    instance = new CupidModuleMap();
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
            Map<Integer, String> map = new HashMap<>();
            HashMap<Integer, String> mapMec = new HashMap<>();
            map.put(402915195, "com.fanxing.love.allinone.modul.mainframe.CPMainHomeActivity");
            ActivityRouter.getInstance().registerModule(ModuleType.CUPID, map, mapMec);
        }
    }
}
