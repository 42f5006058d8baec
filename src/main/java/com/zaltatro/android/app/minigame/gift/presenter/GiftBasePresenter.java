package com.zaltatro.android.app.minigame.gift.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class GiftBasePresenter {
    protected Handler handler;
    protected Context context;

    public GiftBasePresenter(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * Binds the presenter to the handler its results go to; null (the dialog was dismissed)
     * drops the results of requests still running.
     */
    public void init(Handler handler) {
        this.handler = handler;
    }

    protected void sendMessage(int what, Object obj) {
        // With no handler the message is dropped without notice; Message.obtain takes a pooled
        // message instead of allocating one.
        if (handler != null) {
            Message msg = Message.obtain(handler, what, obj);
            msg.sendToTarget();
        }
    }
}
