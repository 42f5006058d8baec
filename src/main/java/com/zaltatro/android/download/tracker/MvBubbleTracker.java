/*
 * Process-wide, in-memory record of the keys whose new bubble has been shown, kept in a lazily
 * created singleton. The map is used as a set, so only key presence matters. clearShown empties it
 * and broadcasts an intent to clear the navigation bar's local MV bubble, but only when something
 * was recorded.
 */
package com.zaltatro.android.download.tracker;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;

import java.util.HashMap;

/**
 * 本地MV new气泡的记录
 */
public class MvBubbleTracker {

    private static volatile MvBubbleTracker instance;
    private HashMap<String, Boolean> shownKeys = new HashMap<>();

    private MvBubbleTracker() {

    }

    public static MvBubbleTracker getInstance() {
        if (instance == null) {
            synchronized (MvBubbleTracker.class) {
                if (instance == null) {
                    instance = new MvBubbleTracker();
                }
            }
        }
        return instance;
    }

    public void markShown(String key) {
        // Empty or null keys are ignored, and isShown reports them as not shown.
        if (!TextUtils.isEmpty(key) && !shownKeys.containsKey(key)) {
            shownKeys.put(key, Boolean.FALSE);
        }
    }

    public boolean isShown(String key) {
        if (TextUtils.isEmpty(key)) return false;
        return shownKeys.containsKey(key);
    }

    public int getShownCount() {
        return shownKeys.size();
    }

    public void clearShown() {
        if (shownKeys.size() > 0) {
            shownKeys.clear();

            // 发广播清除导航栏本地MV的new气泡
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ACTION_CLEAR_NAVIGATION_LOCAL_MV_NEW_BUBBLE"));
        }
    }

    public boolean hasShown() {
        return shownKeys.size() > 0;
    }
}
