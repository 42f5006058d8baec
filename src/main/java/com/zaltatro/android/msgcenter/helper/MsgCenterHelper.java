package com.zaltatro.android.msgcenter.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * The relation to the users the message centre talks with, as it changed while the app runs, so
 * that a chat shows the current follow state without asking the server again.
 */
public class MsgCenterHelper {

    private static final Map<Long, Integer> relations = new HashMap<>();

    /** The relation to {@code userId} is now {@code status} (0: no change). */
    public void update(long userId, int status) {
        if (status == 0) {
            return;
        }
        synchronized (relations) {
            relations.put(userId, status);
        }
    }

    /** The last relation status seen for {@code userId}, or 0 when none changed. */
    public static int getStatus(long userId) {
        synchronized (relations) {
            Integer status = relations.get(userId);
            return status == null ? 0 : status;
        }
    }
}
