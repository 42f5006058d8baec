package com.zaltatro.common.ad;

/**
 * What a {@link com.zaltatro.common.ad.source.DataSource} hands its events to: each event goes on
 * to the store that runs the source, which reduces it into its state. R is the event type that
 * store takes.
 */
public interface Emitter<T, R> {

    void onNext(T event);

    /** The source has no more events. */
    void onCompleted();
}
