package com.zaltatro.datacollect.net;

import android.content.Context;

/**
 * The application context that the data collect SDK was started with.
 */
public class AppContext {
    private static volatile Context context;

    public static void setContext(Context c) {
        context = c == null ? null : (c.getApplicationContext() != null ? c.getApplicationContext() : c);
    }

    public static Context getContext() {
        return context;
    }
}
