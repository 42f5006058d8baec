package com.zaltatro.framework.service.notification.dispatch;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the playback service's events to the pages that listen, by event type: a page registers
 * its listener for a type and unregisters it when it goes.
 */
public final class ServiceEventDispatcher {
    /** Told of each service event of the types it is registered for. */
    public interface OnServiceEventListener {
        default void onServiceEvent(short type, Object data) {
        }
    }

    private static final ServiceEventDispatcher INSTANCE = new ServiceEventDispatcher();

    private final SparseArray<List<OnServiceEventListener>> listeners = new SparseArray<>();

    public static ServiceEventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void register(short type, OnServiceEventListener listener) {
        if (listener == null) {
            return;
        }
        List<OnServiceEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(short type, OnServiceEventListener listener) {
        List<OnServiceEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Tells the listeners registered for this type, in the order they came. */
    public void dispatch(short type, Object data) {
        List<OnServiceEventListener> copy;
        synchronized (this) {
            List<OnServiceEventListener> list = listeners.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (OnServiceEventListener listener : copy) {
            listener.onServiceEvent(type, data);
        }
    }
}
