package com.zaltatro.fanxing.shortvideo.config;

import com.zaltatro.fanxing.event.SystemConfigUpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * Announces that the short-video config has been loaded or updated. The short-video pages read
 * it again on the same event that announces the live system config.
 */
public class ShortVideoConfigNotifier {

    public static void notifyConfigUpdated() {
        EventBus.getDefault().post(new SystemConfigUpdateEvent());
    }
}
