package com.zaltatro.android.app.splash;

import com.zaltatro.android.app.boot.state.BootStateManager;

/**
 * How the splash on screen was reached, for the splash reports: the start type (1 a cold start,
 * before the first screen has shown; 2 a return to the running app) and the start stage (1 still
 * booting, 2 booted).
 */
public class SplashLaunchInfo {
    private static final SplashLaunchInfo instance = new SplashLaunchInfo();

    public static SplashLaunchInfo getInstance() {
        return instance;
    }

    public int getStartType() {
        return BootStateManager.getInstance().isBootCompleted() ? 2 : 1;
    }

    public int getStartStage() {
        return BootStateManager.getInstance().isBooting() ? 1 : 2;
    }

    @Override
    public String toString() {
        return "startType=" + getStartType() + ",startStage=" + getStartStage();
    }
}
