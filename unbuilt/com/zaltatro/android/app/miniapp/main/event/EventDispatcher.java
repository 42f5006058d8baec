package com.zaltatro.android.app.miniapp.main.event;

import android.os.Message;

/**
 * Pushes an event from the host to the page of the mini-app process whose activity class is the
 * target (the class it registered with); see {@link MessageDispatcher}.
 */
public class EventDispatcher {

    /** True when the process is bound and took the event. */
    public static boolean dispatch(String target, Message message) {
        return MessageDispatcher.send(target, message);
    }
}
