package com.zaltatro.hook;

import java.util.concurrent.ConcurrentHashMap;

/** Which hook modules are on, by their number, for the loaded hooks. */
public final class ModuleManager {
    private static final ConcurrentHashMap<Integer, Boolean> MODULES = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    public static void setModuleEnabled(int module, boolean enabled) {
        MODULES.put(module, enabled);
    }
}
