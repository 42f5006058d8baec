/*
 * Singleton front end to StackActivityLauncher that packs start type, task type and params into
 * the launch bundle.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.Context;
import android.os.Bundle;

public class StackTaskStarter extends StackActivityLauncher {

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily.
     */
    private static class SingletonHolder {
        static final StackTaskStarter INSTANCE = new StackTaskStarter();
    }

    public static StackTaskStarter getInstance() {
        return StackTaskStarter.SingletonHolder.INSTANCE;
    }

    /** Brings the task of the type's stack activity back to the front (bringTaskToFront); false when none runs. */
    public boolean startTask(Context context, int taskType) {
        return bringTaskToFront(context, taskType);
    }

    public void startWithParams(int type, int taskType, String params) {
        Bundle bundle = new Bundle();
        bundle.putString("params", params);
        bundle.putInt("start_type", type);
        bundle.putInt("task_type", taskType);
        startStackActivity(bundle);
    }

    /**
     * Writes the two type keys into the caller's bundle, which must be non-null; any values
     * already under those keys are replaced.
     */
    public void startWithBundle(int type, int taskType, Bundle bundle) {
        bundle.putInt("start_type", type);
        bundle.putInt("task_type", taskType);
        startStackActivity(bundle);
    }

}
