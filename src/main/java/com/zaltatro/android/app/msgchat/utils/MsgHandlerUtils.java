package com.zaltatro.android.app.msgchat.utils;

import android.os.Message;

/**
 * Which work of a chat page's worker handler goes on after the page has closed: the sends of
 * messages the user already gave (text 4, formatted text 5, song 6, location 9, share 11, K-song
 * 12, pictures 13, segue 17), so that nothing typed is lost.
 */
public class MsgHandlerUtils {

    private static final int[] SENDS = {4, 5, 6, 9, 11, 12, 13, 17};

    public static boolean isAlwaysHandled(Message msg) {
        if (msg == null) {
            return false;
        }
        for (int what : SENDS) {
            if (msg.what == what) {
                return true;
            }
        }
        return false;
    }
}
