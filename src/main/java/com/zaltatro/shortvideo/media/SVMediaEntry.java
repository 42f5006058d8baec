package com.zaltatro.shortvideo.media;

import android.content.Context;

/** Entry of the short-video editing and export steps: holds the application context they work with. */
public final class SVMediaEntry {
    private static Context sContext;

    private SVMediaEntry() {
    }

    /** Keeps the application context; later calls keep the first one. */
    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
