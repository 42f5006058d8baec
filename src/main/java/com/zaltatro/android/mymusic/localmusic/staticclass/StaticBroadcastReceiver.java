package com.zaltatro.android.mymusic.localmusic.staticclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * A receiver that hands each broadcast to its listener, which it holds weakly: a registered
 * receiver does not keep the screen or manager that listens alive.
 */
public class StaticBroadcastReceiver extends BroadcastReceiver {
    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    private final WeakReference<Listener> listener;

    public StaticBroadcastReceiver(Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Listener l = listener.get();
        if (l != null) {
            l.onReceive(context, intent);
        }
    }
}
