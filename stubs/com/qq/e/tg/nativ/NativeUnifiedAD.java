/* Stand-in for part of the bundled ad SDK (its public native-ad API), which is not in the first commit: no ad core (plug-in) is ever loaded, so no ad is handed out and requests end in onNoAD. */
package com.qq.e.tg.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.BrowserType;

/** Requests native ads for a placement; the stand-in has no ad core, so each request gets onNoAD. */
public class NativeUnifiedAD {
    /** The error a request ends in without an ad core. */
    public static final int ERROR_NO_AD_CORE = 200102;

    private final Context context;
    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;
    private BrowserType browserType = BrowserType.Default;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** Asks for count ads; the listener is told on the main thread. */
    public void loadData(int count, LoadAdParams params) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(ERROR_NO_AD_CORE, "no ad core is loaded"));
            }
        });
    }

    public void setBrowserType(BrowserType browserType) {
        this.browserType = browserType;
    }
}
