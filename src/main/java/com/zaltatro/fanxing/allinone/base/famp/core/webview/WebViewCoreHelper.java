package com.zaltatro.fanxing.allinone.base.famp.core.webview;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/** Readies the X5 web view core that the mini programs' pages may run on. */
public class WebViewCoreHelper {

    /**
     * Whether the X5 core is loaded and can be used now. When it isn't, its loading is started so
     * that a later page may use it.
     */
    public static boolean initX5(Context context) {
        if (QbSdk.isTbsCoreInited()) {
            return true;
        }
        if (context != null) {
            QbSdk.initX5Environment(context.getApplicationContext(), null);
        }
        return false;
    }
}
