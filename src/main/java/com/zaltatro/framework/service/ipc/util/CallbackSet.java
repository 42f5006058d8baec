package com.zaltatro.framework.service.ipc.util;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import rx.functions.Action1;

/**
 * The binder callbacks that a service holds for its clients: each registered once, dropped when
 * its process dies, and visited one by one (a visit may unregister the callback it is given).
 */
public class CallbackSet<T extends IInterface> {
    private final RemoteCallbackList<T> callbacks = new RemoteCallbackList<>();

    /** A null callback is ignored. */
    public void register(T callback) {
        if (callback != null) {
            callbacks.register(callback);
        }
    }

    public void unregister(T callback) {
        if (callback != null) {
            callbacks.unregister(callback);
        }
    }

    public synchronized void forEach(Action1<T> action) {
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                action.call(callbacks.getBroadcastItem(i));
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }
}
