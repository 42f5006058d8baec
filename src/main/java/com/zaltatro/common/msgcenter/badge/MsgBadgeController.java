package com.zaltatro.common.msgcenter.badge;

import de.greenrobot.event.EventBus;

/**
 * Drives the message badges: refresh() asks every badge to count the unread messages again (an
 * UnreadEvent); a controller that hears the events for a page lets go of them with unregister().
 */
public class MsgBadgeController {

    public static void refresh() {
        EventBus.getDefault().post(new UnreadEvent(true));
    }

    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void release() {
        unregister();
    }
}
