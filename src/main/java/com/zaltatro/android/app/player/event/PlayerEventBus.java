package com.zaltatro.android.app.player.event;

import de.greenrobot.event.EventBus;

/**
 * Posts the player page's events to the bus that its views and panels subscribe to.
 */
public final class PlayerEventBus {
    private PlayerEventBus() {
    }

    public static void post(Object event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
