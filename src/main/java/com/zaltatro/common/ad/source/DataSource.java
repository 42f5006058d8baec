package com.zaltatro.common.ad.source;

import com.zaltatro.common.ad.Emitter;

/**
 * A load that yields events for a store: the store subscribes its emitter, and the source emits
 * each result (or a result for its failure) when it has it, on the main thread.
 */
public interface DataSource<T, R> {

    void subscribe(Emitter<T, R> emitter);
}
