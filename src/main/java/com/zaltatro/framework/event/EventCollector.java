package com.zaltatro.framework.event;

/** Collects the health of network play: buffering stalls, prepare times, a health verdict. */
public interface EventCollector {
    void onBufferPause();

    void onPrepared(long songId);

    void reportHealth(boolean unhealthy);
}
