package com.zaltatro.fanxing.pro.imp.recharge;

import android.content.Context;

/** The recharge state of the live module; reset when the user changes, so no old offer is shown. */
public class RechargeManager {

    /** Drops the cached offers; context is unused and may be null. */
    public static void reset(Context context) {
        RechargeCache.clear(context);
    }
}
