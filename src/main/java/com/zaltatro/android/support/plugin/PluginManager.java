package com.zaltatro.android.support.plugin;

import com.zaltatro.common.app.KGCommonApplication;

import net.wequick.small.a.e_2;
import net.wequick.small.a.f_2;
import net.wequick.small.a.k;
import net.wequick.small.g_2;
import net.wequick.small.h;

/**
 * The app's side of the plugin bundles (AR scan, short video, face check ...): whether a bundle is
 * on the device or loaded, its package check and its download. A bundle that is installed needs
 * nothing more; one that isn't has no package to fetch here, so the check and the download report
 * that it is not available.
 */
public class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** Whether the bundle is installed on the device. */
    public static boolean isPluginReady(g_2 bundle) {
        return h.b(bundle) > 0;
    }

    /** Whether the bundle is installed and loaded, ready to run. */
    public static boolean canLoadPlugin(g_2 bundle) {
        return f_2.a(KGCommonApplication.getContext()).a(bundle);
    }

    /** Checks the bundle's package: 0 bytes to fetch when it is installed, else a failure. */
    public void checkPlugin(g_2 bundle, k.c_2 listener) {
        if (listener == null) {
            return;
        }
        if (isPluginReady(bundle)) {
            listener.a(0L);
        } else {
            listener.a(new k.d_2("no package of " + bundle + " to download"));
        }
    }

    /** Checks for a newer package of the bundle, as checkPlugin does. */
    public void checkPluginUpdate(g_2 bundle, k.c_2 listener) {
        checkPlugin(bundle, listener);
    }

    /** Downloads the bundle's package: complete at once when it is installed, else a failure. */
    public void download(g_2 bundle, e_2.a_2 listener) {
        if (listener == null) {
            return;
        }
        if (isPluginReady(bundle)) {
            listener.a();
        } else {
            listener.a("no package of " + bundle + " to download", 0);
        }
    }
}
