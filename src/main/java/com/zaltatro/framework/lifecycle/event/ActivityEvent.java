package com.zaltatro.framework.lifecycle.event;

/**
 * The steps of an activity's life that it announces to the streams bound to it; a stream bound to
 * a step ends when the activity reaches it.
 */
public enum ActivityEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
