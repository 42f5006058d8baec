package com.zaltatro.android.app.fanxing.helper;

import android.content.Context;

import com.zaltatro.android.app.fanxing.support.ConfirmGate;

/** Stands before entering a live room from the live tab; hands on to ConfirmGate (mobile data check). */
public class EnterRoomChecker {
    private static final EnterRoomChecker INSTANCE = new EnterRoomChecker();

    /** Told when the room may be entered. */
    public interface Callback {
        void onPass();
    }

    public static EnterRoomChecker getInstance() {
        return INSTANCE;
    }

    public void check(Context context, final Callback callback) {
        ConfirmGate.getInstance().check(context, new ConfirmGate.Callback() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.onPass();
                }
            }
        });
    }
}
