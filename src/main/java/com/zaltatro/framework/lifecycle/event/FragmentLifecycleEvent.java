package com.zaltatro.framework.lifecycle.event;

/**
 * The steps of a page's life that a stream can be bound to: a stream bound with
 * AbsFrameworkFragment#bindUntilEvent ends when the page reaches the step.
 */
public enum FragmentLifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY
}
