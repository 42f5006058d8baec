package com.zaltatro.hook;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/** The queue that hooks put their points in and the monitor takes them from. */
public class EventsPool {
    private static final EventsPool INSTANCE = new EventsPool();
    private final LinkedBlockingDeque<HookPoint> queue = new LinkedBlockingDeque<>();

    public static EventsPool getInstance() {
        return INSTANCE;
    }

    public BlockingDeque<HookPoint> getQueue() {
        return queue;
    }
}
