package com.zaltatro.android.voicehelper;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.voicehelper.api.model.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

/**
 * Keeps the Bluetooth devices that are connected while the main screen lives (by address, with
 * their names), and the voice-helper actions that such a device's commands run through. The
 * main screen registers it when it starts and releases it when it goes. Pages that show a device
 * hear its connections through a DeviceListener. What a device reports of itself (its info, the
 * firmware transfer) comes over its own Bluetooth protocol, which is not rebuilt here: a stand-in
 * part that knows no device's info and sends nothing to a device.
 */
public class DeviceManager {

    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, String> connectedDevices = new LinkedHashMap<>();
    private Context context;
    private VoiceAction voiceHelper;
    private final CopyOnWriteArrayList<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private OtaProtocol.OtaTransferListener transferListener;

    /** What a device page hears of the devices. */
    public interface DeviceListener {
        void onDeviceInfoReady(boolean result);

        void onConnectResult(boolean result, BluetoothDevice device, int status);

        void onDeviceDisconnected(boolean result, BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        void onDisconnected();
    }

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

    public void onDeviceConnected(BluetoothDevice device) {
        synchronized (this) {
            connectedDevices.put(device.getAddress(), device.getName());
        }
        for (DeviceListener listener : listeners) {
            listener.onDeviceConnected(device);
        }
    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        synchronized (this) {
            connectedDevices.remove(device.getAddress());
        }
        for (DeviceListener listener : listeners) {
            listener.onDeviceDisconnected(true, device);
        }
    }

    public void addListener(DeviceListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    /** The info the device at this address reported; the stand-in knows none (null). */
    public DeviceInfo getDeviceInfo(String address) {
        return null;
    }

    /** Gives a one-touch key action of the device its function; the stand-in has no device to send it to. */
    public void setOneshotCustomValue(String address, int value, int customValue) {
    }

    /** Who hears the device's side of a firmware transfer. */
    public void setTransferListener(OtaProtocol.OtaTransferListener listener) {
        transferListener = listener;
    }

    public synchronized boolean isConnected(String address) {
        return connectedDevices.containsKey(address);
    }

    /** The name under which a device (a car's, say) is known; its kind is matched on it. */
    public Observable<String> fetchCarInfo(BluetoothDevice device) {
        String name = device.getName();
        synchronized (this) {
            if (name == null) {
                name = connectedDevices.get(device.getAddress());
            }
        }
        return Observable.just(name == null ? "" : name);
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
