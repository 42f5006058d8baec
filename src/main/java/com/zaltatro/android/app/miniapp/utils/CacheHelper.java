package com.zaltatro.android.app.miniapp.utils;

import com.zaltatro.android.app.miniapp.route.JsSdkEntity;

/**
 * What the host process keeps in memory for the mini apps: the JS SDK info of the last check
 * (MiniAppUtil.checkAndUpdateJsSdk), which the host hands to a mini-app process that asks for it.
 */
public class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private volatile JsSdkEntity jsSdkInfo;

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /** The JS SDK info of the last check, null before any check found one. */
    public JsSdkEntity getJsSdkInfo() {
        return jsSdkInfo;
    }

    public void setJsSdkInfo(JsSdkEntity jsSdkInfo) {
        this.jsSdkInfo = jsSdkInfo;
    }
}
