package com.zaltatro.android.app.fanxing.support;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Stands before entering a live room from the live lists: over mobile data it asks once whether
 * to go on (a live room uses a lot of data) and remembers the answer until released; otherwise it
 * lets the entry through at once.
 */
public final class ConfirmGate {

    /** Told when the entry may go on. */
    public interface ConfirmCallback {
        void onConfirmed();
    }

    /** The same, for the pages that name it so. */
    public interface Callback {
        void onConfirm();
    }

    private static final ConfirmGate INSTANCE = new ConfirmGate();

    /** The user agreed to use mobile data for live rooms since the last release. */
    private boolean mobileDataConfirmed;

    private ConfirmGate() {
    }

    public static ConfirmGate getInstance() {
        return INSTANCE;
    }

    public void confirm(Context context, final ConfirmCallback callback) {
        pass(context, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConfirmed();
                }
            }
        });
    }

    public void check(Context context, final ConfirmCallback callback) {
        confirm(context, callback);
    }

    public void check(Context context, final Callback callback) {
        pass(context, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    /** Forgets the user's agreement; the next entry over mobile data asks again. */
    public void release() {
        mobileDataConfirmed = false;
    }

    private void pass(Context context, final Runnable onPass) {
        if (context == null || mobileDataConfirmed || !DisplayUtils.needMobileNetworkConfirm(context)) {
            onPass.run();
            return;
        }
        DisplayUtils.showTrafficConfirmDialog(context, "继续观看", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileDataConfirmed = true;
                onPass.run();
            }
        });
    }
}
