package com.zaltatro.framework.service.ipc.core.callback;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks registered for the playback service's events: dispatch hands an event to each
 * callback registered for its number (dispatch).
 */
public class IpcCallbackRegistry {
    private static final IpcCallbackRegistry instance = new IpcCallbackRegistry();

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    public static IpcCallbackRegistry getInstance() {
        return instance;
    }

    public void register(int[] events, IpcCallback callback) {
        if (events != null && callback != null) {
            entries.add(new Entry(events.clone(), callback));
        }
    }

    public void unregister(IpcCallback callback) {
        for (Entry entry : entries) {
            if (entry.callback == callback) {
                entries.remove(entry);
            }
        }
    }

    public void dispatch(int event, Bundle args) {
        for (Entry entry : entries) {
            for (int registered : entry.events) {
                if (registered == event) {
                    entry.callback.onEvent(event, args);
                    break;
                }
            }
        }
    }

    private static final class Entry {
        final int[] events;
        final IpcCallback callback;

        Entry(int[] events, IpcCallback callback) {
            this.events = events;
            this.callback = callback;
        }
    }
}
