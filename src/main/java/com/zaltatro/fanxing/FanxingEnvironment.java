package com.zaltatro.fanxing;

import android.content.Context;

/** The context the live module runs in, kept once the live main page starts its services. */
public class FanxingEnvironment {
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The application context; null before init. */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isInited() {
        return appContext != null;
    }
}
