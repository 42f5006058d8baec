package com.zaltatro.ktv.android.common.helper;

import android.content.Context;

/** Whether a karaoke screen is in front; the app's activity tracker clears it when a screen stops. */
public class KtvForegroundHelper {

    private static final KtvForegroundHelper INSTANCE = new KtvForegroundHelper();

    private volatile boolean foreground;

    /** The one helper of the app; the context is the caller's, which the flag doesn't need. */
    public static KtvForegroundHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
