package com.zaltatro.fanxing.support;

import de.greenrobot.event.EventBus;

/** The event bus of the live-service screens: the app's default EventBus. */
public class FxEventBus {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
