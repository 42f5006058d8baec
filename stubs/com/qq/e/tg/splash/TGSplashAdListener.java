/* Stand-in for the bundled ad SDK's splash callback interface (not in the first commit): the events a splash ad reports. */
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface TGSplashAdListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADFetch();
}
