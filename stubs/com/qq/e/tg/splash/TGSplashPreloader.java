/* Stand-in for the bundled ad SDK's splash preloader (not in the first commit). The stand-in SDK has no ad server: a preload reports "no ad". */
package com.qq.e.tg.splash;

import android.content.Context;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TGSplashPreloader {
    public TGSplashPreloader(Context context, String appId, String posId, LoadAdParams params) {
    }

    public void execute(SplashADPreloadListener listener) {
        if (listener != null) {
            listener.onError(new AdError(TGSplashAD.NO_AD_ERROR, "no ad"));
        }
    }
}
