package com.zaltatro.framework.service;

/** Posted on EventBus when the playback service is registered with PlaybackServiceUtil or dropped. */
public class ServiceEvent {

    public final boolean connected;

    public ServiceEvent(boolean connected) {
        this.connected = connected;
    }
}
