package com.zaltatro.framework.router;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

/**
 * Loads the detection plugin bundle (ANDROIDMODULEKS) for PluginUtil: loading it on request, and
 * preparing its code ahead ("oat") so that a later detection finds it ready.
 */
public class MainTaskRunner {
    private static final MainTaskRunner INSTANCE = new MainTaskRunner();
    private static final g_2 BUNDLE = g_2.ANDROIDMODULEKS;

    private volatile boolean oatReady;

    public static MainTaskRunner getInstance() {
        return INSTANCE;
    }

    /** Loads the bundle; callback hears a() once it is loaded, b() when it could not be. */
    public void loadPlugin(h.a_2 callback) {
        f_2.a(KGCommonApplication.getContext()).b(BUNDLE, callback);
    }

    /** Prepares the bundle's code off the main thread; force prepares it again when it was ready. */
    public void preOat(final boolean force) {
        if (oatReady && !force) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                oatReady = f_2.a(KGCommonApplication.getContext()).b(BUNDLE);
            }
        });
    }

    /** Whether the bundle's code was prepared. */
    public boolean hasOat() {
        return oatReady;
    }

    /** The prepared bundle is about to be used: it is loaded, so that its services can register. */
    public void onOatReady() {
        oatReady = f_2.a(KGCommonApplication.getContext()).b(BUNDLE);
    }
}
