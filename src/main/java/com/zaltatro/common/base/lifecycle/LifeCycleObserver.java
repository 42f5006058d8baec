package com.zaltatro.common.base.lifecycle;

/**
 * Receives the lifecycle events of a fragment (see {@link LifeCycleEvent} for the event ids).
 * Callers implement the one callback they name: each default forwards to the next, so the
 * callback that an observer overrides is the one that receives the event.
 */
public interface LifeCycleObserver {

    default void onLifeCycleEvent(LifeCycleEvent lifeCycleEvent, int event) {
        onLifeCycleChanged(lifeCycleEvent, event);
    }

    default void onLifeCycleChanged(LifeCycleEvent lifeCycleEvent, int event) {
        onStateChanged(lifeCycleEvent, event);
    }

    default void onStateChanged(LifeCycleEvent lifeCycleEvent, int event) {
    }
}
