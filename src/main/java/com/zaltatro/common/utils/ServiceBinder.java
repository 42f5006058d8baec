package com.zaltatro.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** Binds to one of the app's services by class; false when the system refuses. */
public class ServiceBinder {

    public static boolean bindService(Context context, Class<?> serviceClass, ServiceConnection connection, int flags) {
        try {
            return context.bindService(new Intent(context, serviceClass), connection, flags);
        } catch (SecurityException e) {
            DebugLog.e(e);
            return false;
        }
    }
}
