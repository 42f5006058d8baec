package com.zaltatro.android.soclip.plugin;

/** Whether the dynamic-cover plug-in module is present in the app, so that its delegate can be made. */
public class SoclipPluginUtil {
    private static final String DELEGATE_CLASS = "com.zaltatro.modulesoclip.KgSoclipDelegate";
    private static final SoclipPluginUtil INSTANCE = new SoclipPluginUtil();

    private Boolean loaded;

    public static SoclipPluginUtil getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoadedAndRegistered() {
        if (loaded == null) {
            try {
                Class.forName(DELEGATE_CLASS);
                loaded = true;
            } catch (ClassNotFoundException | LinkageError e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
