package com.zaltatro.android.recentweek.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * A receiver that holds its owner (a page) weakly, so a registration left behind never keeps the
 * page alive. Broadcasts reach {@link #onReceive(Context, Intent, Object)} only while the owner is
 * still there.
 */
public abstract class BroadcastReceiverUtils<T> extends BroadcastReceiver {
    private final WeakReference<T> ownerRef;

    public BroadcastReceiverUtils(T owner) {
        this.ownerRef = new WeakReference<T>(owner);
    }

    /** The owner, or null once it has been collected. */
    public T getOwner() {
        return ownerRef.get();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        T owner = ownerRef.get();
        if (owner == null || intent == null) {
            return;
        }
        onReceive(context, intent, owner);
    }

    /** Handles a broadcast for the owner, which is still alive. */
    public abstract void onReceive(Context context, Intent intent, T owner);
}
