package com.zaltatro.fanxing.delegate;

import android.content.Context;

/** The calls the app makes into the loaded live plug-in. */
public interface IFanxingTargetWrapper {

    /** The live service's system config has been loaded (or failed to load). */
    void doSomethingAfterGetSystemConfig(Context context);
}
