package com.zaltatro.android.netmusic.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler of a fragment's messages that holds the fragment weakly: once the
 * fragment is gone or no longer alive, its messages are dropped instead of touching dead views.
 */
public class FragmentMessageHandler<T extends DelegateFragment> extends Handler {

    private final WeakReference<T> fragmentRef;

    public FragmentMessageHandler(T fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public T getFragment() {
        return fragmentRef.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        T fragment = fragmentRef.get();
        if (fragment != null && fragment.isAlive()) {
            dispatchMessage(fragment, msg);
        }
    }

    /** Hands a message of a live fragment on; handleFragmentMessage unless a handler routes it. */
    protected void dispatchMessage(T fragment, Message msg) {
        handleFragmentMessage(fragment, msg);
    }

    protected void handleFragmentMessage(T fragment, Message msg) {
    }
}
