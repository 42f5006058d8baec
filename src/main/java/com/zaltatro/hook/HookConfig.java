package com.zaltatro.hook;

import java.util.concurrent.ConcurrentHashMap;

/** Which kinds of hook point the hooks make (1 on, 0 off), as the monitor service sets them for the loaded hooks. */
public final class HookConfig {
    private static final ConcurrentHashMap<Integer, Integer> CONFIGS = new ConcurrentHashMap<>();

    private HookConfig() {
    }

    public static void useConfig(int type, int enable) {
        CONFIGS.put(type, enable);
    }
}
