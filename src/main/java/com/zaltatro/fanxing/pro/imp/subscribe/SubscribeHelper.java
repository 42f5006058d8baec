/*
 * Sends a subscribe or unsubscribe request for one user id. The outcome goes to the caller's
 * callback, or, when no callback is given, into a MySubscribeEvent posted on the default EventBus.
 */
package com.zaltatro.fanxing.pro.imp.subscribe;

import android.content.Context;

import com.zaltatro.fanxing.livehall.logic.ResultCallback;

import de.greenrobot.event.EventBus;

public class SubscribeHelper {
    private static boolean enabled = true;

    public static void subscribe(Context context, long kugouId, boolean isCanel, ResultCallback<String> callback) {
        new SubscribeRequest(context, isCanel).send(kugouId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A supplied callback takes the result on its own; the event is posted only when
                // callback is null.
                if (callback != null) {
                    callback.onSuccess(result);
                    return;
                }
                MySubscribeEvent event = new MySubscribeEvent();
                event.kugouId = kugouId;
                event.isSubscribe = !isCanel ? 1 : 0;
                event.success = true;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) {
                    callback.onFail(code, message);
                    return;
                }
                MySubscribeEvent event = new MySubscribeEvent();
                event.kugouId = kugouId;
                // On failure isSubscribe is the opposite of the success value: 1 when the failed
                // call was a cancel, 0 when it was a subscribe.
                event.isSubscribe = isCanel ? 1 : 0;
                event.success = false;
                EventBus.getDefault().post(event);
            }
        });
    }
}
