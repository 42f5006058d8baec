package com.zaltatro.android.soclip.plugin;

/** Whether the dynamic-cover plug-in module is present in the app, so that its delegate can be made. */
public class SoclipPluginUtil {
    private static final String DELEGATE_CLASS = "com.zaltatro.modulesoclip.KgSoclipDelegate";
    private static final SoclipPluginUtil INSTANCE = new SoclipPluginUtil();

    private Boolean loaded;
    private IPluginLoadCompleteListener loadListener;

    /** Hears how loading the plug-in went: the module, then its native part, or the failure. */
    public interface IPluginLoadCompleteListener {
        void onPluginComplete();

        void onSoLoadComplete();

        void onFailed(String msg);
    }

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

    /** The listener that hears the plug-in's load; null drops it (a page that goes away). */
    public synchronized void setPluginLoadCompleteListener(IPluginLoadCompleteListener listener) {
        loadListener = listener;
    }

    /**
     * Loads the plug-in for the listener: a present module reports its module and native part as
     * loaded, a missing one reports the failure.
     */
    public void loadPlugin(IPluginLoadCompleteListener listener) {
        setPluginLoadCompleteListener(listener);
        boolean present = isLoadedAndRegistered();
        IPluginLoadCompleteListener current;
        synchronized (this) {
            current = loadListener;
        }
        if (current == null) {
            return;
        }
        if (present) {
            current.onPluginComplete();
            current.onSoLoadComplete();
        } else {
            current.onFailed("plugin module " + DELEGATE_CLASS + " is not in the app");
        }
    }
}
