package com.zaltatro.framework.lifecycle;

import rx.Observable;

/**
 * A screen whose lifecycle events can be watched, e.g. to end a subscription when the screen
 * goes away. The latest event is replayed to a new watcher.
 */
public interface PlayerStateCallback<E> {

    Observable<E> lifecycle();
}
