package com.zaltatro.android.app.fanxing.config;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.SystemConfig;

/**
 * Loads the live module's system configuration once the main screen is up, off the main thread:
 * the cached copy first, then the server's.
 */
public class FanxingConfigTask implements Runnable {

    public void execute() {
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        SystemConfig.init(KGCommonApplication.getContext());
    }
}
