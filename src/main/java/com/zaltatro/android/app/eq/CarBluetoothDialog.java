package com.zaltatro.android.app.eq;

import android.app.Dialog;
import android.content.Context;

/** The offer of the car sound effects, shown when a car's Bluetooth connects. */
public class CarBluetoothDialog extends Dialog {

    public CarBluetoothDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
