package com.zaltatro.android.app.player.domain.queue;

import android.content.Context;

/**
 * The play-queue panel's helper: its tag marks what the queue does (a favourite added from it),
 * and the main screen releases it when it goes.
 */
public class PlayQueueHelper {
    public static final String TAG = "PlayQueueHelper";

    private static PlayQueueHelper instance;

    private Context context;

    private PlayQueueHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayQueueHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PlayQueueHelper(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void release() {
        synchronized (PlayQueueHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
        context = null;
    }
}
