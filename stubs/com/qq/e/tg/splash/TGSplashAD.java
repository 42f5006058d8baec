/* Stand-in for the bundled ad SDK's splash ad (not in the first commit). The stand-in SDK has no ad server: fetching answers "no ad" at once, so the splash moves on. */
package com.qq.e.tg.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TGSplashAD {
    /** The error code the stand-in reports: no ad to fill the slot. */
    public static final int NO_AD_ERROR = 5004;

    private final TGSplashAdListener listener;
    private View preloadView;
    private LoadAdParams loadAdParams;

    public TGSplashAD(Activity activity, View skipView, String appId, String posId,
                      TGSplashAdListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void setPreloadView(View view) {
        preloadView = view;
    }

    public void setLoadAdParams(LoadAdParams params) {
        loadAdParams = params;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (listener != null) {
            listener.onNoAD(new AdError(NO_AD_ERROR, "no ad"));
        }
    }
}
