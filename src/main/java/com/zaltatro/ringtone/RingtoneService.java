package com.zaltatro.ringtone;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The ringtone settings as a service of the support process.
 * ServiceLocator serves it under key 2002; no caller of this build calls a method of that key yet.
 */
public class RingtoneService {
    private static final RingtoneService INSTANCE = new RingtoneService();
    private final IpcCallback callback = new IpcCallback.Unserved("RingtoneService");

    public static RingtoneService getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
