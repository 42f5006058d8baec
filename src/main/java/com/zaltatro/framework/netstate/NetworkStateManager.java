package com.zaltatro.framework.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device's connectivity while anyone listens, and tells each listener of every change
 * (connected or not). The system's receiver is registered with the first listener and released
 * with the last.
 */
public class NetworkStateManager {
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();

    private final List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();
    private BroadcastReceiver receiver;

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(NetworkStateListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyListeners(NetworkUtils.isNetworkAvailable(context));
                }
            };
            KGCommonApplication.getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            release();
        }
    }

    /** Stops listening for everyone. */
    public synchronized void removeAllListeners() {
        listeners.clear();
        release();
    }

    private void release() {
        if (receiver != null) {
            try {
                KGCommonApplication.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            receiver = null;
        }
    }

    private void notifyListeners(boolean connected) {
        List<NetworkStateListener> current;
        synchronized (this) {
            current = new ArrayList<NetworkStateListener>(listeners);
        }
        for (NetworkStateListener listener : current) {
            listener.onNetworkStateChanged(connected);
        }
    }
}
