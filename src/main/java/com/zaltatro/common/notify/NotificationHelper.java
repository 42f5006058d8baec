package com.zaltatro.common.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/** The app's notifications, by their ids. */
public class NotificationHelper {
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public void cancel(int id) {
        NotificationManager manager = (NotificationManager) KGCommonApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
