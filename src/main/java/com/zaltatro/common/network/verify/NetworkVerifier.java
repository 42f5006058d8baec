package com.zaltatro.common.network.verify;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The network check (whether requests get through) as a service of the fore process.
 * ServiceLocator serves it under key 1005; no caller of this build calls a method of that key yet.
 */
public class NetworkVerifier {
    private static final NetworkVerifier INSTANCE = new NetworkVerifier();
    private final IpcCallback callback = new IpcCallback.Unserved("NetworkVerifier");

    public static NetworkVerifier getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
