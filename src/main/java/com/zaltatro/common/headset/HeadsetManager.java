package com.zaltatro.common.headset;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows wired and Bluetooth headsets coming and going and tells its listeners. It starts
 * listening to the system's broadcasts with the first listener.
 */
public class HeadsetManager {

    public static final int TYPE_WIRED = 1;
    public static final int TYPE_BLUETOOTH = 2;

    /** Told when a headset of type (TYPE_WIRED, TYPE_BLUETOOTH) connects or goes. */
    public interface HeadsetListener {
        void onHeadsetStateChanged(int type, boolean connected);
    }

    private static final HeadsetManager INSTANCE = new HeadsetManager();

    private final List<HeadsetListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                dispatch(TYPE_WIRED, intent.getIntExtra("state", 0) == 1);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                dispatch(TYPE_BLUETOOTH, true);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                dispatch(TYPE_BLUETOOTH, false);
            }
        }
    };

    public static HeadsetManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(HeadsetListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = KGCommonApplication.getContext();
        if (!registered && context != null) {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void removeListener(HeadsetListener listener) {
        listeners.remove(listener);
    }

    void dispatch(int type, boolean connected) {
        for (HeadsetListener listener : listeners) {
            listener.onHeadsetStateChanged(type, connected);
        }
    }
}
