package com.zaltatro.android.app;

import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * The main screen's first start in this process: counts the start, off the main thread. The count
 * tells later starts that the app has run before (the start code reads it as getStartCount()).
 */
public class StartupTask {

    public void execute() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PreferenceManager2 prefs = PreferenceManager2.getInstance();
                prefs.putInt("startCount", prefs.getStartCount() + 1);
            }
        });
    }
}
