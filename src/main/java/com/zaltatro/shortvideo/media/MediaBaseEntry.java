package com.zaltatro.shortvideo.media;

import android.content.Context;

/** Entry of the short-video media engine: holds the application context its parts work with. */
public final class MediaBaseEntry {
    private static Context sContext;

    private MediaBaseEntry() {
    }

    /** Keeps the application context; later calls keep the first one. */
    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
