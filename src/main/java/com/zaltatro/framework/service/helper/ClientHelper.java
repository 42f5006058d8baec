package com.zaltatro.framework.service.helper;

import android.content.Context;

import com.zaltatro.common.registry.ClientRegistry;

/**
 * The playback service's helper for its clients: while started it is offered to them through
 * ClientRegistry under TYPE; stop() withdraws it.
 */
public class ClientHelper {

    public static final int TYPE = 1;

    private final Context context;
    private volatile boolean started;

    public ClientHelper(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
        ClientRegistry.getInstance(context).register(TYPE, this);
    }

    public void stop() {
        if (started && ClientRegistry.getInstance(context).get(TYPE) == this) {
            ClientRegistry.getInstance(context).register(TYPE, null);
        }
        started = false;
    }
}
