package com.zaltatro.framework.service.notification;

import android.app.Notification;
import android.app.Service;

/**
 * Holds the Android service of the support process (SupportService), on which the playback
 * notification is shown as a foreground notification.
 */
public class NotificationHelper {

    private static final NotificationHelper instance = new NotificationHelper();

    private Service service;

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void attachService(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    /** Shows the notification as the foreground notification of the attached service. */
    public boolean startForeground(int id, Notification notification) {
        Service s = service;
        if (s == null) {
            return false;
        }
        s.startForeground(id, notification);
        return true;
    }

    public void stopForeground(boolean removeNotification) {
        Service s = service;
        if (s != null) {
            s.stopForeground(removeNotification);
        }
    }
}
