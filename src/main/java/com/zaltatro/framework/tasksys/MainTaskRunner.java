package com.zaltatro.framework.tasksys;

import android.os.Handler;
import android.os.Looper;

/** Runs the task system's hand-overs on the main thread, in the order they are posted. */
public class MainTaskRunner {
    private static final MainTaskRunner instance = new MainTaskRunner();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainTaskRunner getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
