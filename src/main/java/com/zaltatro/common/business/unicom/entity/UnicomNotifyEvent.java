package com.zaltatro.common.business.unicom.entity;

/**
 * Posted when the carrier-traffic state changes; the action names what the pages should do, such as
 * "notify_refresh_listen_slide_fragment" to refresh the list pages.
 */
public class UnicomNotifyEvent {

    private final String action;

    public UnicomNotifyEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
