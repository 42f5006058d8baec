package com.zaltatro.common.app.monitor;

import android.os.Handler;
import android.os.Looper;

/** The monitor's handler of the main thread. */
public class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
