package com.zaltatro.android.app.miniapp.engine.config;

import java.util.HashMap;
import java.util.Map;

/**
 * A mini app's page config: the root its page routes are relative to, the window's config that
 * every page starts from, and the configs of single pages by route.
 */
public class AppConfig {
    private String rootPath;
    private WindowConfigEntry windowConfig;
    private Map<String, ConfigEntry> pageConfigs = new HashMap<>();

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public WindowConfigEntry getWindowConfig() {
        return windowConfig;
    }

    public void setWindowConfig(WindowConfigEntry windowConfig) {
        this.windowConfig = windowConfig;
    }

    public Map<String, ConfigEntry> getPageConfigs() {
        return pageConfigs;
    }

    public void setPageConfigs(Map<String, ConfigEntry> pageConfigs) {
        this.pageConfigs = pageConfigs;
    }

    /** The config of one page. */
    public static class ConfigEntry {
        private BaseConfig config;

        public ConfigEntry(BaseConfig config) {
            this.config = config;
        }

        public BaseConfig getConfig() {
            return config;
        }
    }

    /** The window's config: the one a page without its own entry uses. */
    public static class WindowConfigEntry extends ConfigEntry {
        public WindowConfigEntry(BaseConfig config) {
            super(config);
        }
    }
}
