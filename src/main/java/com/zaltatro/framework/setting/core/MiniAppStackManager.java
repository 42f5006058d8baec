package com.zaltatro.framework.setting.core;

/**
 * Process-wide settings switched on at start-up; DatabaseHelperV7 turns the database setting on
 * when it is created.
 */
public class MiniAppStackManager {
    private static final MiniAppStackManager instance = new MiniAppStackManager();

    private volatile boolean dbSettingEnabled;

    public static MiniAppStackManager getInstance() {
        return instance;
    }

    public void setDbSettingEnabled(boolean enabled) {
        dbSettingEnabled = enabled;
    }
}
