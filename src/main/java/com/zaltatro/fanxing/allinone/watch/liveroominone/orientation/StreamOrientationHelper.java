package com.zaltatro.fanxing.allinone.watch.liveroominone.orientation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the stream layout (orientation) last chosen in the live room, so that a preload made
 * before the room opens asks for the same layout.
 */
public class StreamOrientationHelper {
    private static final String PREFS_NAME = "fa_stream_orientation";
    private static final String KEY_LAYOUT = "saved_layout";

    private static volatile StreamOrientationHelper instance;

    public static StreamOrientationHelper getInstance() {
        if (instance == null) {
            synchronized (StreamOrientationHelper.class) {
                if (instance == null) {
                    instance = new StreamOrientationHelper();
                }
            }
        }
        return instance;
    }

    private StreamOrientationHelper() {
    }

    /**
     * The saved layout id, or defaultLayout when none has been saved.
     */
    public int getSavedLayout(Context context, int defaultLayout) {
        if (context == null) {
            return defaultLayout;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_LAYOUT, defaultLayout);
    }
}
