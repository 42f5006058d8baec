package com.zaltatro.framework.service.notification;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/** The download notification of the fore process. */
public class DownloadNotification {

    /**
     * The download notification as a service of the fore process; ServiceLocator serves it under
     * key 1011, and no caller of this build calls a method of that key yet.
     */
    public static class NotificationService {
        private static final NotificationService INSTANCE = new NotificationService();
        private final IpcCallback callback = new IpcCallback.Unserved("DownloadNotification");

        public static NotificationService getInstance() {
            return INSTANCE;
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }
}
