/* Stand-in for the bundled ad SDK's splash preload callback (not in the first commit). */
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADPreloadListener {
    void onError(AdError adError);

    void onLoadSuccess();
}
