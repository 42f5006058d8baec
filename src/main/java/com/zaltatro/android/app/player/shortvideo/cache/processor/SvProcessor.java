package com.zaltatro.android.app.player.shortvideo.cache.processor;

/** Works through the CC videos the short video hub holds, telling its listener of them. */
public class SvProcessor {

    /** Hears what the processor did. */
    public interface Listener {
    }

    private final Listener listener;

    public SvProcessor(Listener listener) {
        this.listener = listener;
    }
}
