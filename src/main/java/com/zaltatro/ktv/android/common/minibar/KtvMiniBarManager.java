package com.zaltatro.ktv.android.common.minibar;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.ktv.level.KtvModuleManager;

/**
 * The karaoke mini bar of the main screen. init() starts loading the sing module that plays the
 * bar's opus; the screen registers its handler, which the bar's updates are posted to once the
 * module is there (KtvModuleManager).
 */
public class KtvMiniBarManager {

    private static volatile KtvMiniBarManager instance;

    private Handler handler;
    private boolean registered;

    private KtvMiniBarManager(Context context) {
    }

    public static KtvMiniBarManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KtvMiniBarManager.class) {
                if (instance == null) {
                    instance = new KtvMiniBarManager(context);
                }
            }
        }
        return instance;
    }

    public static void init() {
        KtvModuleManager.setPreloading(true);
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void register() {
        registered = handler != null;
    }
}
