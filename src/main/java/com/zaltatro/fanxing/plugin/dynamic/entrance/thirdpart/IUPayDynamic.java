package com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart;

import android.app.Activity;

/** The UnionPay plug-in's entry, which the loaded plug-in provides (PluginModule.UPAY). */
public interface IUPayDynamic {

    /** Starts paying the order through the UnionPay SDK in the plug-in. */
    void startPayByJAR(Activity activity, String orderNo, String payMode, String paramC, String paramD);
}
