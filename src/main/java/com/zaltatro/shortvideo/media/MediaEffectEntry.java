package com.zaltatro.shortvideo.media;

import android.content.Context;

/** Entry of the short-video media engine's effects (filters, sound effects): holds the application context they work with. */
public final class MediaEffectEntry {
    private static Context sContext;

    private MediaEffectEntry() {
    }

    /** Keeps the application context; later calls keep the first one. */
    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
