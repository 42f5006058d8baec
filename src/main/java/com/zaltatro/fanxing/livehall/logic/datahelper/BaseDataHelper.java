package com.zaltatro.fanxing.livehall.logic.datahelper;

import android.os.Handler;
import android.os.Message;

/**
 * Base of the live hall's data loaders: a loader answers its page through the handler that its
 * page gave it, as a message whose what names the result, whose obj carries it and whose two
 * arguments carry the numbers that go with it.
 */
public class BaseDataHelper {

    /** Sends obj to the handler under what; nothing without a handler. */
    protected void sendResult(Handler handler, Object obj, int what) {
        sendResult(handler, obj, 0, 0, what);
    }

    /** Sends obj with its two numbers to the handler under what; nothing without a handler. */
    protected void sendResult(Handler handler, Object obj, int arg1, int arg2, int what) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(message);
    }
}
