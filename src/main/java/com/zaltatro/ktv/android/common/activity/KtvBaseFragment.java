package com.zaltatro.ktv.android.common.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the K-song pages: what they share with every page of the app, and the type by which the
 * K-song parts (the foreground check, the item delegates, the segue helpers) know a K-song page.
 */
public class KtvBaseFragment extends DelegateFragment {

    private Handler handler;
    private final List<BaseDelegate> pageDelegates = new ArrayList<>();

    /** Keeps a part of the page that lives as long as the page; it is told when the page goes. */
    public void addDelegate(BaseDelegate delegate) {
        if (delegate != null && !pageDelegates.contains(delegate)) {
            pageDelegates.add(delegate);
        }
    }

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
        for (BaseDelegate delegate : pageDelegates) {
            delegate.onDestroy();
        }
        pageDelegates.clear();
    }
}
