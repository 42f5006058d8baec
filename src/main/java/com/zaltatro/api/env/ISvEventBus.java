package com.zaltatro.api.env;

/** The app's event bus, as the short-video plugin uses it. */
public interface ISvEventBus {
    void eventBusRegister(Object subscriber);

    void eventBusPost(Object event);

    void eventBusUnregister(Object subscriber);

    boolean isEventBusRegistered(Object subscriber);
}
