package com.zaltatro.ktv.android.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the K-song pages: what they share with every page of the app, and the type by which the
 * K-song parts (the foreground check, the item delegates, the segue helpers) know a K-song page.
 */
public class KtvBaseFragment extends DelegateFragment {

    private Handler handler;

    /** A main-thread handler whose messages go to handleSegueMessage while the page is alive. */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (isAlive()) {
                        handleSegueMessage(msg);
                    }
                }
            };
        }
        return handler;
    }

    /** Handles the messages sent through getHandler. */
    protected void handleSegueMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
