package com.zaltatro.common.utils;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The process states (which processes run) as a service of the support process.
 * ServiceLocator serves it under key 2004; no caller of this build calls a method of that key yet.
 */
public class ProcessStateUtil {
    private static final ProcessStateUtil INSTANCE = new ProcessStateUtil();
    private final IpcCallback callback = new IpcCallback.Unserved("ProcessStateUtil");

    public static ProcessStateUtil getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
