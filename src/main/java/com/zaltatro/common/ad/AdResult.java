package com.zaltatro.common.ad;

/**
 * The result end of a load that answers once: what the load emits goes on to the store's
 * {@link Emitter} that runs it.
 */
public class AdResult<T, R> {
    private final Emitter<T, R> emitter;

    public AdResult(Emitter<T, R> emitter) {
        this.emitter = emitter;
    }

    /** Hands one event on to the store. */
    public void emit(T event) {
        emitter.onNext(event);
    }

    /** The load is done. */
    public void complete() {
        emitter.onCompleted();
    }
}
