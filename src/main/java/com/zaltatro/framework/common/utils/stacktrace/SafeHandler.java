package com.zaltatro.framework.common.utils.stacktrace;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;

/**
 * A Handler whose messages and posted runnables cannot crash the thread that runs them: what
 * they throw is logged and dropped.
 */
public class SafeHandler extends Handler {

    public SafeHandler() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public SafeHandler(Callback callback) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            DebugLog.e("SafeHandler", "message " + msg.what + " failed");
            DebugLog.e(t);
        }
    }
}
