package com.zaltatro.android.plugin.loader;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Gets the plugins' folders ready after start (the downloaded plugin packages and their patches),
 * so that a plugin that is downloaded or loaded later finds them.
 */
public class PluginPreloader {

    private static final PluginPreloader INSTANCE = new PluginPreloader();

    private volatile boolean preloaded;

    public static PluginPreloader getInstance() {
        return INSTANCE;
    }

    private PluginPreloader() {
    }

    public void preload() {
        if (preloaded) {
            return;
        }
        new File(StoragePaths.pluginApkDir).mkdirs();
        new File(StoragePaths.pluginPatchDir).mkdirs();
        preloaded = true;
    }

    public boolean isPreloaded() {
        return preloaded;
    }
}
