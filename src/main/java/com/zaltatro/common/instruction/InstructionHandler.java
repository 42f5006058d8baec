package com.zaltatro.common.instruction;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A handler for work posted off the caller's thread: on a worker thread of its own, named after
 * its user, or on a given looper.
 */
public class InstructionHandler extends Handler {

    public InstructionHandler(String name) {
        super(startThread(name).getLooper());
    }

    public InstructionHandler(Looper looper) {
        super(looper);
    }

    private static HandlerThread startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }
}
