package com.zaltatro.ktv.android.common.helper;

import android.content.Context;

/**
 * The karaoke session that the main screen holds while it lives: the room the user sings in, if
 * any. clear() forgets the room; release() lets the session go when the main screen goes.
 */
public class KtvSessionManager {

    private static volatile KtvSessionManager instance;
    private static volatile long currentRoomId;

    private final Context context;

    private KtvSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static KtvSessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KtvSessionManager.class) {
                if (instance == null) {
                    instance = new KtvSessionManager(context);
                }
            }
        }
        return instance;
    }

    public static void setCurrentRoomId(long roomId) {
        currentRoomId = roomId;
    }

    public static long getCurrentRoomId() {
        return currentRoomId;
    }

    public static void clear() {
        currentRoomId = 0;
    }

    public void release() {
        synchronized (KtvSessionManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
