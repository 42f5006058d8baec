/*
 * Shows the splash ad that appears when the app returns to the foreground, on top of the shared
 * BaseSplashActivity flow. On create it resets the ForeSplashManager stats. onPreCreate queues
 * background tasks that pick a splash and load config, the countdown starts once the window is
 * attached, and when it ends the chosen ad is shown. Ad callbacks decide what follows: if no ad
 * comes, another candidate is tried or the activity finishes; a dismiss after a click waits for
 * onResume; and onAdTimeout either opens MediaActivity or hands off to ForeSplashCache before
 * finishing.
 */
package com.zaltatro.android.app.splash.foresplash;

import android.os.Bundle;
import android.util.Log;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.android.app.splash.BaseSplashActivity;
import com.zaltatro.android.app.splash.RealTimeSplashDelegate;
import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.app.splash.SplashPointer;
import com.zaltatro.android.app.splash.SplashVideoPlayer;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.qq.e.comm.util.AdError;

public class ForeSplashActivity extends BaseSplashActivity {

    /**
     * Set once a video player has been built in onSplashShown, so later calls do not build
     * another.
     */
    private boolean adShown = false;
    /**
     * Becomes true in onGdtAdClicked and is read in onGdtAdDismissed to tell a dismiss after a
     * click from a plain one.
     */
    private boolean gdtClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stats live in the ForeSplashManager singleton, so clearing them here keeps data from
        // an earlier showing out of this one.
        getSplashStats().reset();
        SplashManager2.getInstance().prepare();
    }

    @Override
    protected SplashAdBase getSplashStats() {
        return ForeSplashManager.getInstance();
    }

    /**
     * Runs on BackgroundExecutor. It picks a splash with RealTimeSplashDelegate, stamps its
     * display time and stores it, possibly null, as the fallback ad on ForeSplashManager, which
     * ForeSplashCache.showCachedSplash later preloads if it is downloaded.
     */
    private Runnable pickSplashTask = new Runnable() {
        @Override
        public void run() {
            try {
                TimeCostMonitor timeCostLog = new TimeCostMonitor(className + ".pickRealTimeSplash");
                timeCostLog.start();
                splashHelper = new RealTimeSplashDelegate();
                pendingSplashLoader = splashHelper.loadSplash(1, true);
                if (!SplashPointer.isCrownPrinceOrPointerNull(pendingSplashLoader)) {
                    pendingSplashLoader.getCrownPrince().setRecentDisplayTs(System.currentTimeMillis());
                }
                //fallback
                getSplashStats().setFallbackSplashAd(SplashPointer.getCrownPrinceOf(pendingSplashLoader));
                timeCostLog.logTotalCost("pickDecodeSplash");
            } finally {
                // Set in finally so that anything waiting on dataReady is released even when
                // picking throws.
                dataReady = true;
            }
        }
    };

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        if (SplashAllConfig.isSplashEnabled()) {
            // The picking task is skipped when splash is disabled, but loadSplashTask is queued in
            // every case.
            BackgroundExecutor.getInstance().execute(pickSplashTask);
        }
        BackgroundExecutor.getInstance().execute(loadSplashTask);
    }

    @Override
    protected void onSplashShown(boolean ggOk) {
        // With a good ad of media type 3 or 4, nothing is set up here and adShown stays false.
        if (ggOk && (splashConfig.getMediaType() == 3 || splashConfig.getMediaType() == 4)) {
            return;
        }
        if (adShown) return;
        // A player is built only when the config has a local video and that file is really on
        // disk.
        if (ggOk && splashConfig.hasLocalVideo() && FileUtils2.isFileExists(splashConfig.resource.localVideo)) {
            splashPlayer = new SplashVideoPlayer();
            splashPlayer.setSplash(splashConfig);
            adShown = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCountdown();
    }

    @Override
    protected void startSplashFlow() {
        // Records the ad about to be shown as the second splash, so
        // ForeSplashCache.showCachedSplash can preload it and update its display count. The
        // music-playing state goes to ForeSplashManager, where it picks the prefix of the show
        // event.
        ForeSplashCache.getInstance().setSecondSplash(splashConfig);
        ForeSplashManager.getInstance().afterShowAd(SplashAllConfig.isMusicPlaying());
        super.startSplashFlow();
    }

    @Override
    protected void navigateToMain() {
        // This path always finishes the activity, since it passes true.
        onAdTimeout(true);
    }

    @Override
    protected void onAdTimeout(boolean finish) {
        if (shouldSkipSplash()) {
            return;
        }
        try {
            cancelRecheck();

            // After a click, the launching intent is reused and pointed at MediaActivity, and the
            // shown flag lets ForeSplashCache.onMediaActivityStart run the ad step there. Without
            // a click, the cached splash is handled right away.
            if (isClicked) {
                SplashAllConfig.setSplashShown(true);
                getIntent().setClass(this, MediaActivity.class);
                startActivity(getIntent());
            } else {
                ForeSplashCache.getInstance().showCachedSplash();
            }
            reportSplashStats();
            if (splashController != null) {
                splashController.release();
            }
            perfTracer.stop();
            // The duration is saved on ForeSplashManager, which also copies it onto the current
            // ad.
            ForeSplashManager.getInstance().setSplashTime(perfTracer.getDuration());
            if (finish) {
                finish();
            }
        } catch (Throwable t) {
            if (DebugLog.DEBUG) {
                DebugLog.error(Log.getStackTraceString(t));
            }
            finish();
        }
    }

    @Override
    protected void onCountdownFinished() {
        loadSplashConfig();
        // This is the same show sequence that the fallbacks in onGdtNoAd run, here run once the
        // countdown ends.
        showSplashCard(isDirectAd(), isVideoSplash());
        startSplashFlow();
        onSplashFaced();
    }

    @Override
    protected void onPermissionGranted() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResumeToForeSplashManager.getInstance().resetSplash();
    }

    @Override
    protected boolean isSplashDisplayFinished() {
        return isTimerExpired;
    }

    @Override
    public void onGdtNoAd(AdError adError) {
        super.onGdtNoAd(adError);
        // A special-type config that got no ad is marked to be ignored before the code switches
        // away from it.
        if (splashConfig != null && splashConfig.isSpecialType()) {
            splashConfig.setIgnoreSplash(true);
        }
        // Fallback order is the loader's second candidate, then preparedSplashConfig, else finish.
        // The UI work is posted with runOnUiThread, and isFaced is cleared before the replacement
        // goes through onSplashFaced.
        if (SplashPointer.hasSecondSon(pendingSplashLoader)) {
            splashConfig = SplashPointer.getSecondSonOf(pendingSplashLoader);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isFaced = false;
                    showSplashCard(isDirectAd(), isVideoSplash());
                    startSplashFlow();
                    onSplashFaced();
                }
            });
        } else if (preparedSplashConfig != null) {
            splashConfig = preparedSplashConfig;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isFaced = false;
                    showSplashCard(isDirectAd(), isVideoSplash());
                    startSplashFlow();
                    onSplashFaced();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isSkipped and isTimeUp track the paused state, and onPause sets them the opposite way.
        isSkipped = false;
        isTimeUp = true;
        if (DebugLog.DEBUG) {
            DebugLog.info(ForeSplashActivity.class.getSimpleName(), "onResume isPause:" + isDismissed);
        }
        // isDismissed is set in onGdtAdDismissed when the ad was dismissed after a click while
        // paused, so navigation waits until the user comes back here.
        if (isDismissed) {
            navigateToMain();
            isDismissed = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DebugLog.DEBUG) {
            DebugLog.info(ForeSplashActivity.class.getSimpleName(), "onPause");
        }
        isSkipped = true;
        isTimeUp = false;
    }

    @Override
    public void onGdtAdDismissed() {
        super.onGdtAdDismissed();
        if (DebugLog.DEBUG) {
            DebugLog.info(ForeSplashActivity.class.getSimpleName(), "gdtOnADDismissed gdtHaveClick:" + gdtClicked);
        }

        // Example: the user taps the ad, the activity pauses (isSkipped is true), then the dismiss
        // arrives. Navigation is deferred and a recheck is scheduled. Any other dismiss navigates
        // at once.
        if (gdtClicked && isSkipped) {
            isDismissed = true;
            scheduleRecheck();
        } else { //未被点击，逻辑继续
            navigateToMain();
        }
    }

    @Override
    public boolean isPreloadedSplash() {
        return true;
    }

    @Override
    public void onGdtAdClicked() {
        super.onGdtAdClicked();
        if (DebugLog.DEBUG) {
            DebugLog.info(ForeSplashActivity.class.getSimpleName(), "gdtOnADClicked");
        }
        gdtClicked = true;
        if (splashCard != null && splashCard.getControl() != null) {
            splashCard.getControl().showCommissionLogo();
        }
    }
}
