package com.zaltatro.android.callback;

import android.content.Context;

/**
 * The playback service's helper for its clients' callbacks, which the service registers in
 * ClientRegistry under type 2.
 */
public class CallbackHelper {

    private static volatile CallbackHelper instance;

    private final Context context;

    private CallbackHelper(Context context) {
        this.context = context;
    }

    public static CallbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CallbackHelper.class) {
                if (instance == null) {
                    instance = new CallbackHelper(context);
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
