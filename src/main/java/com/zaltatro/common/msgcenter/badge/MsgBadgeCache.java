package com.zaltatro.common.msgcenter.badge;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread badge counts of the message centre's conversations, by tag, held in memory.
 */
public class MsgBadgeCache {
    private static final MsgBadgeCache sInstance = new MsgBadgeCache();

    private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

    public static MsgBadgeCache getInstance() {
        return sInstance;
    }

    public synchronized void setCount(String tag, int count) {
        mCounts.put(tag, count);
    }

    /** Drops tag's entry once its count is down to atMost or below. */
    public synchronized void clearCount(String tag, int atMost) {
        Integer count = mCounts.get(tag);
        if (count != null && count <= atMost) {
            mCounts.remove(tag);
        }
    }
}
