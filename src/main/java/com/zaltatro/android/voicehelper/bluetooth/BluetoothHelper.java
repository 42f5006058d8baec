package com.zaltatro.android.voicehelper.bluetooth;

import android.bluetooth.BluetoothAdapter;

/** The state of the device's Bluetooth. */
public class BluetoothHelper {

    /** Whether the device has Bluetooth and it is switched on; false when it can't be read. */
    public static boolean isBluetoothEnabled() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
