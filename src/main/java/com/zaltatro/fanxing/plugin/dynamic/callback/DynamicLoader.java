package com.zaltatro.fanxing.plugin.dynamic.callback;

import android.content.Context;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.plugin.dynamic.module.PluginModule;

/**
 * Loads the live module's plug-ins. A plug-in is loaded when its code is on the app's class
 * path. This build has no plug-in download service, so a plug-in that is not there reports a
 * failed download; wifi-only and preload change nothing then.
 */
public class DynamicLoader {

    private static final DynamicLoader INSTANCE = new DynamicLoader();

    public static DynamicLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the plug-in on a background thread and reports to the listener there. */
    public void loadPlugin(final Context context, final PluginModule module, boolean autoDownload, boolean onlyWifi,
            boolean preload, final PluginLoadListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isPresent(context, module)) {
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                } else if (listener != null) {
                    listener.onDownloadFail();
                }
            }
        });
    }

    /** Whether the plug-in's code can be loaded. */
    public boolean isPresent(Context context, PluginModule module) {
        try {
            ClassLoader loader = context != null ? context.getClassLoader() : DynamicLoader.class.getClassLoader();
            Class.forName(module.getEntryClass(), false, loader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
