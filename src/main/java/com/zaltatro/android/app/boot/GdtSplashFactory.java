package com.zaltatro.android.app.boot;

import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.qq.e.comm.pi.CustomLandingPageListener;
import com.qq.e.tg.splash.TGSplashAdListener;

/**
 * Builds the splash state of an ad-network splash: it carries the screen's ad listener and
 * landing-page listener to the splash card that requests the ad.
 */
public class GdtSplashFactory {

    public static SplashAdBase create(boolean preloaded, TGSplashAdListener adListener,
                                      CustomLandingPageListener landingPageListener) {
        GdtSplash splash = new GdtSplash(adListener, landingPageListener);
        splash.preloaded = preloaded;
        return splash;
    }

    public static TGSplashAdListener adListenerOf(SplashAdBase splash) {
        return splash instanceof GdtSplash ? ((GdtSplash) splash).adListener : null;
    }

    public static CustomLandingPageListener landingPageListenerOf(SplashAdBase splash) {
        return splash instanceof GdtSplash ? ((GdtSplash) splash).landingPageListener : null;
    }

    private static class GdtSplash extends SplashAdBase {
        final TGSplashAdListener adListener;
        final CustomLandingPageListener landingPageListener;

        GdtSplash(TGSplashAdListener adListener, CustomLandingPageListener landingPageListener) {
            this.adListener = adListener;
            this.landingPageListener = landingPageListener;
        }

        @Override
        public boolean isOnSplashScreen() {
            return showing;
        }

        @Override
        public void onSplashShown() {
            showing = true;
        }

        @Override
        public void onSplashEnd() {
            showing = false;
        }
    }
}
