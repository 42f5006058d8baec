/*
 * Singleton that hands the short-video plugin to the plugin framework for registration on
 * BackgroundExecutor. registerPluginAsync therefore returns at once, and the outcome arrives only
 * through the h.a_2 callback passed in, on whichever thread the framework calls it.
 */
package com.zaltatro.android.shortvideo;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class SvPluginInstaller {

    private SvPluginInstaller() {
    }

    private volatile static SvPluginInstaller instance;

    public static SvPluginInstaller getInstance() {
        if (instance == null) {
            synchronized (SvPluginInstaller.class) {
                if (instance == null) {
                    instance = new SvPluginInstaller();
                }
            }
        }

        return instance;
    }

    private volatile boolean initialized = false;
    private final byte[] lock = new byte[0];

    private volatile boolean busy = false;
    private final byte[] pluginLock = new byte[0];

    /**
     * Each call queues a separate task, and repeated calls are not merged here.
     */
    public void registerPluginAsync(final h.a_2 callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                f_2.a(KGCommonApplication.getContext()).b(g_2.ANDROIDSV, callback);
            }
        });
    }
}
