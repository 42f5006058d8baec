/*
 * Returns true when the ZEGO_SDK_ENABLE config value, read with 1 as its default, equals 1.
 */
package com.zaltatro.android.app.miniapp.utils;

import com.zaltatro.common.config.ConfigManager;

/**
 * zego sdk功能开关
 */
public class ZegoSdkSwitch {
    /**
     * 是否开启 zego
     */
    public static boolean isZegoSdkEnabled() {
        return ConfigManager.getInstance().getIntValue(MiniAppConfigKeys.ZEGO_SDK_ENABLE, 1) == 1;
    }
}
