package com.zaltatro.framework.event;

/** Collects the health of network play: buffering stalls, prepare times, a health verdict. */
public interface EventCollector {
    void onBufferPause();

    void onPrepared(long songId);

    void reportHealth(boolean unhealthy);

    /** The record data of the song whose file is being fetched now. */
    void record(String data);
}
