package com.zaltatro.android.app.miniapp.main.stack;

import android.content.Context;

/**
 * Tells a mini-app task that runs in its own process about what the main process did for it.
 */
public class MultiProcessOnlineMethodHelper {

    private static final MultiProcessOnlineMethodHelper INSTANCE = new MultiProcessOnlineMethodHelper();

    public static MultiProcessOnlineMethodHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The page that the task of this type opened was left with back: the task's stack activity
     * comes to the front again. False when no such task runs.
     */
    public boolean notifyTaskBack(Context context, int taskType) {
        return StackTaskStarter.getInstance().bringTaskToFront(context, taskType);
    }
}
