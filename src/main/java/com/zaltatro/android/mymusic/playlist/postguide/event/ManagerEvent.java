/*
 * Carries one text value; PostGuideProtocol posts it on the default EventBus with the first
 * manager's desc.
 */
package com.zaltatro.android.mymusic.playlist.postguide.event;

/**
 * 管家信息
 */

public class ManagerEvent {

    public String text;

    public ManagerEvent(String text) {
        this.text = text;
    }
}
