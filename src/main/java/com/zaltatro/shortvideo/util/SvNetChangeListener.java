package com.zaltatro.shortvideo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its callback each time the device's network connection changes, between register and
 * unregister.
 */
public class SvNetChangeListener {

    public interface INetChangeCallback {
        void onNetChanged();
    }

    private final Context context;
    private final INetChangeCallback callback;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && callback != null) {
                callback.onNetChanged();
            }
        }
    };

    public SvNetChangeListener(Context context, INetChangeCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
