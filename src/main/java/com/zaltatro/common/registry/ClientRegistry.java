package com.zaltatro.common.registry;

import android.content.Context;
import android.util.SparseArray;

/**
 * The helpers that the playback service hands to its clients, registered under their type.
 */
public class ClientRegistry {

    private static volatile ClientRegistry instance;

    private final Context context;
    private final SparseArray<Object> clients = new SparseArray<>();

    private ClientRegistry(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ClientRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientRegistry.class) {
                if (instance == null) {
                    instance = new ClientRegistry(context);
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Registers client under type, replacing the one registered before. */
    public synchronized void register(int type, Object client) {
        clients.put(type, client);
    }

    public synchronized Object get(int type) {
        return clients.get(type);
    }
}
