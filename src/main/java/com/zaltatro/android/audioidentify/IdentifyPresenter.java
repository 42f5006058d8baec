package com.zaltatro.android.audioidentify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The song recognition screen's presenter: it brings up the screen's animated header (the entry
 * of the companion recognition app) once the screen asks for it; the screen asks only when the
 * entry is configured.
 */
public class IdentifyPresenter {

    /** What the screen shows for the presenter. */
    public interface IdentifyCallback {
        /** Shows the animated header. */
        void showAnimatedHeader();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IdentifyCallback callback;

    public void setCallback(IdentifyCallback callback) {
        this.callback = callback;
    }

    /** The header shows, on the main thread, after the screen's views are set up. */
    public void requestHeader(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.showAnimatedHeader();
                }
            }
        });
    }
}
