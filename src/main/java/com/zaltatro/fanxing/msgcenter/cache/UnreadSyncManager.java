package com.zaltatro.fanxing.msgcenter.cache;

import java.util.HashMap;
import java.util.Map;

/** The newest message of each live-streaming chat (by tag) that the message service told of. */
public final class UnreadSyncManager {
    private static final UnreadSyncManager INSTANCE = new UnreadSyncManager();

    private final Map<String, Long> newestMsgIds = new HashMap<>();
    private final Map<String, Integer> newestMsgTypes = new HashMap<>();

    public static UnreadSyncManager getInstance() {
        return INSTANCE;
    }

    private UnreadSyncManager() {
    }

    /** A message (of msgType) came to the chat of tag; an older id than the newest known changes nothing. */
    public synchronized void updateUnread(String tag, int msgType, long msgId) {
        if (tag == null) {
            return;
        }
        Long newest = newestMsgIds.get(tag);
        if (newest == null || msgId > newest) {
            newestMsgIds.put(tag, msgId);
            newestMsgTypes.put(tag, msgType);
        }
    }
}
