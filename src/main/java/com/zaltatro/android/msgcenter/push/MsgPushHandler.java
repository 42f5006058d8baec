package com.zaltatro.android.msgcenter.push;

import android.content.Context;
import android.content.Intent;

/**
 * Takes a message-center push out of an intent that reopens the main screen: a push intent carries
 * its message id, which is marked as read here.
 */
public class MsgPushHandler {

    private static final java.util.Set<String> READ_IDS =
            java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    public static void handleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String msgId = intent.getStringExtra("msg_id");
        if (msgId != null && msgId.length() > 0) {
            READ_IDS.add(msgId);
        }
    }

    public static boolean isRead(String msgId) {
        return READ_IDS.contains(msgId);
    }
}
