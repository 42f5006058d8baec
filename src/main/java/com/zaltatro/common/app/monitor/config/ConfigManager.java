package com.zaltatro.common.app.monitor.config;

import java.io.File;
import java.io.IOException;

/**
 * Whether the monitor is off in this app: a "disabled" file in the monitor's folder, so that it
 * stays off at the next start too.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private File flag;
    private boolean disabled;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String rootPath) {
        flag = new File(rootPath, "disabled");
        disabled = flag.exists();
    }

    public synchronized boolean isDisabled() {
        return disabled;
    }

    public synchronized void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (flag == null) {
            return;
        }
        try {
            if (disabled) {
                flag.getParentFile().mkdirs();
                flag.createNewFile();
            } else {
                flag.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
