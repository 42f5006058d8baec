package com.zaltatro.android.app.eq.data;

import com.zaltatro.android.app.eq.EqualizerManager;

/** Loads the equalizer's data at the main screen's start, off the main thread. */
public class EqDataLoader {

    private static volatile boolean loaded;

    public static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                EqualizerManager.getInstance();
            }
        }, "EqDataLoader").start();
    }
}
