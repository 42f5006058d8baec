package com.zaltatro.android.voicehelper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.e_2;

/**
 * Keeps the Bluetooth devices that are connected while the main screen lives (by address, with
 * their names), and the voice-helper actions that such a device's commands run through. The
 * main screen registers it when it starts and releases it when it goes.
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, String> connectedDevices = new LinkedHashMap<>();
    private Context context;
    private VoiceAction voiceHelper;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                onDeviceConnected(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                onDeviceDisconnected(device);
            }
        }
    };

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    private DeviceManager() {
    }

    /** Starts following the Bluetooth connections. */
    public synchronized void register(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.context.registerReceiver(receiver, filter);
    }

    public void setVoiceHelper(VoiceAction voiceHelper) {
        this.voiceHelper = voiceHelper;
    }

    public VoiceAction getVoiceHelper() {
        return voiceHelper;
    }

    public synchronized void onDeviceConnected(BluetoothDevice device) {
        connectedDevices.put(device.getAddress(), device.getName());
    }

    public synchronized void onDeviceDisconnected(BluetoothDevice device) {
        connectedDevices.remove(device.getAddress());
    }

    public synchronized boolean isConnected(String address) {
        return connectedDevices.containsKey(address);
    }

    /** The name under which a device (a car's, say) is known; its kind is matched on it. */
    public e_2<String> fetchCarInfo(BluetoothDevice device) {
        String name = device.getName();
        synchronized (this) {
            if (name == null) {
                name = connectedDevices.get(device.getAddress());
            }
        }
        return e_2.a(name == null ? "" : name);
    }

    /** Stops following the connections and drops the voice-helper actions. */
    public synchronized void release() {
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            context = null;
        }
        connectedDevices.clear();
        voiceHelper = null;
    }
}
