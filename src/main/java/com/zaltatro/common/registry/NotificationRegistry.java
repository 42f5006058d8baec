package com.zaltatro.common.registry;

import android.os.RemoteException;

import com.zaltatro.common.entity.KGNotificationInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the parts that draw the playback notification register, and through which a change of
 * the notification's info reaches each of them.
 */
public class NotificationRegistry {

    /** A part that shows the playback notification. */
    public interface NotificationListener {
        void onNotificationInfo(KGNotificationInfo info, boolean force) throws RemoteException;
    }

    private static final NotificationRegistry INSTANCE = new NotificationRegistry();

    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<>();

    public static NotificationRegistry getInstance() {
        return INSTANCE;
    }

    public static void register(NotificationListener listener) {
        if (listener != null && !INSTANCE.listeners.contains(listener)) {
            INSTANCE.listeners.add(listener);
        }
    }

    public static void unregister(NotificationListener listener) {
        INSTANCE.listeners.remove(listener);
    }

    /** Hands info to every registered part; force redraws even when nothing changed. */
    public void notify(KGNotificationInfo info, boolean force) throws RemoteException {
        for (NotificationListener listener : listeners) {
            listener.onNotificationInfo(info, force);
        }
    }
}
