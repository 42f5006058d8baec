package com.zaltatro.common.kingcard.ipc;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The carrier data-card state as a service of the fore process.
 * ServiceLocator serves it under key 1008; no caller of this build calls a method of that key yet.
 */
public class KingCardService {
    private static final KingCardService INSTANCE = new KingCardService();
    private final IpcCallback callback = new IpcCallback.Unserved("KingCardService");

    public static KingCardService getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
