/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): the app's entry to it. No plugin bundle is ever installed, so every bundle reads as
 * absent, version 0.
 */
package net.wequick.small;

import android.app.Application;
import android.content.Context;

public class h {

    private static Application application;

    /** Sets the framework up for the app. */
    public static void a(Application app) {
        application = app;
    }

    /** The context of the app that hosts the bundles. */
    public static Context b() {
        return application;
    }

    /** The installed version of the bundle, 0 when it is not installed. */
    public static int b(g_2 bundle) {
        return 0;
    }

    /** Hears how loading a bundle ends: a() when it is loaded, b() when it failed. */
    public interface a_2 {
        void a();

        void b();
    }

    /** The named bundle has to be unpacked again; never, as no bundle is installed. */
    public static boolean c(String bundleName) {
        return false;
    }
}
