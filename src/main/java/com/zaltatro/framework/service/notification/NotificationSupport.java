package com.zaltatro.framework.service.notification;

import com.zaltatro.android.common.entity.Channel;

/**
 * Keeps the channel the playback notification last showed, so that the main screen can restore it
 * when channel music plays and the service has none set.
 */
public class NotificationSupport {

    private static volatile Channel lastChannel;

    public static Channel getLastChannel() {
        return lastChannel;
    }

    public static void setLastChannel(Channel channel) {
        lastChannel = channel;
    }
}
