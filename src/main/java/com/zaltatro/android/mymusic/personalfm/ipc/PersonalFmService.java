package com.zaltatro.android.mymusic.personalfm.ipc;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * The personal FM's song cache as a service of the support process.
 * ServiceLocator serves it under key 2005; no caller of this build calls a method of that key yet.
 */
public class PersonalFmService {
    private static final PersonalFmService INSTANCE = new PersonalFmService();
    private final IpcCallback callback = new IpcCallback.Unserved("PersonalFmService");

    public static PersonalFmService getInstance() {
        return INSTANCE;
    }

    public IpcCallback asIpcCallback() {
        return callback;
    }
}
