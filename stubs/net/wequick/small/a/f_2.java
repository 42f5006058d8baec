/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): its bundle loader. No plugin bundle is installed, so no bundle loads.
 */
package net.wequick.small.a;

import android.content.Context;

import net.wequick.small.g_2;

public class f_2 {

    private static final f_2 INSTANCE = new f_2();

    public static f_2 a(Context context) {
        return INSTANCE;
    }

    private int logCollectMode;

    /** How the bundle loader collects its load log (1: it does); nothing loads here, so nothing is logged. */
    public void b(int mode) {
        logCollectMode = mode;
    }

    /** Tells the user that a plugin bundle could not be loaded. */
    public static void a() {
        com.zaltatro.common.utils.ToastUtils.show(com.zaltatro.common.app.KGCommonApplication.getContext(), "加载失败，请稍后重试");
    }

    /** The bundle is loaded already; never, as it isn't installed. */
    public boolean a(g_2 bundle) {
        return net.wequick.small.h.b(bundle) > 0;
    }

    /** Loads the bundle ahead of its first use (debug builds): nothing loads, as it isn't installed. */
    public void c(g_2 bundle) {
        b(bundle);
    }

    /** Loads the bundle; false, as it isn't installed. */
    public boolean b(g_2 bundle) {
        return net.wequick.small.h.b(bundle) > 0;
    }

    /** Installs the bundle and tells the callback how it ended: failed, as no bundle is installed here. */
    public void a(g_2 bundle, net.wequick.small.h.a_2 callback) {
        b(bundle, callback);
    }

    /** Loads the bundle and tells the callback how it ended: failed, as it isn't installed. */
    public void b(g_2 bundle, net.wequick.small.h.a_2 callback) {
        boolean loaded = b(bundle);
        if (callback != null) {
            if (loaded) {
                callback.a();
            } else {
                callback.b();
            }
        }
    }
}
