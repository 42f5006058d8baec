package com.zaltatro.framework.audioad.manager;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The audio-ad playing state as a service of the support process.
 * ServiceLocator serves it under key 2012; no caller of this build calls a method of that key yet.
 */
public class AdPlayManager {
    private static final AdPlayManager INSTANCE = new AdPlayManager();
    private final IpcCallback callback = new IpcCallback.Unserved("AdPlayManager");

    public static AdPlayManager getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
