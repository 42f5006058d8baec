package com.zaltatro.android.mymusic.meetbyaccident;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The meet-by-accident favourites as a service of the fore process.
 * ServiceLocator serves it under key 1009; no caller of this build calls a method of that key yet.
 */
public class MeetService {
    private static final MeetService INSTANCE = new MeetService();
    private final IpcCallback callback = new IpcCallback.Unserved("MeetService");

    public static MeetService getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
