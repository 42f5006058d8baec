package com.zaltatro.android.app.miniapp.utils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;

/**
 * 小程序模块配置key
 */
public interface MiniAppConfigKeys extends AppConstants {
    // 是否开启 zego ：1开启
    ConfigKey ZEGO_SDK_ENABLE = new ConfigKey("listen.switchparam.enable_zego_sdk");
}
