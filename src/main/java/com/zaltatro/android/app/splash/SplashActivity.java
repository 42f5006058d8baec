package com.zaltatro.android.app.splash;

import android.content.Intent;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.common.utils.BackgroundExecutor;

/**
 * The launcher activity: the cold-start splash. While the countdown runs it picks the splash to
 * show (a prepared ad, else the default card); then it shows it and moves on to the main screen.
 */
public class SplashActivity extends BaseSplashActivity {

    /** The statistics of the cold-start splash. */
    private static class ColdSplashStats extends SplashAdBase {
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

    private final ColdSplashStats splashStats = new ColdSplashStats();
    private boolean navigated;

    /** Asks for the real-time splash of a cold start; data is ready when it answers or fails. */
    private final Runnable pickSplashTask = new Runnable() {
        @Override
        public void run() {
            try {
                splashHelper = new RealTimeSplashDelegate();
                pendingSplashLoader = splashHelper.loadSplash(0, true);
                getSplashStats().setFallbackSplashAd(SplashPointer.getCrownPrinceOf(pendingSplashLoader));
            } finally {
                dataReady = true;
            }
        }
    };

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        splashStats.markStartTime();
        if (SplashAllConfig.isSplashEnabled()) {
            BackgroundExecutor.getInstance().execute(pickSplashTask);
        } else {
            dataReady = true;
        }
        BackgroundExecutor.getInstance().execute(loadSplashTask);
        startCountdown();
    }

    @Override
    protected void onCountdownFinished() {
        loadSplashConfig();
        showSplashCard(isDirectAd(), isVideoSplash());
        startSplashFlow();
        onSplashFaced();
    }

    @Override
    protected void onSplashShown(boolean hasAd) {
        splashStats.onSplashShown();
    }

    @Override
    protected void navigateToMain() {
        if (navigated || isFinishing()) {
            return;
        }
        if (isStopped) {
            // moved on once the activity shows again
            pendingRestart = true;
            return;
        }
        navigated = true;
        cancelRecheck();
        Intent intent = new Intent(this, MediaActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(enterAnimRes, exitAnimRes);
        reportSplashStats();
        perfTracer.stop();
        splashStats.onSplashEnd();
        finish();
    }

    @Override
    protected void onAdTimeout(boolean useFallback) {
        navigateToMain();
    }

    @Override
    protected void onPermissionGranted() {
        navigateToMain();
    }

    @Override
    protected SplashAdBase getSplashStats() {
        return splashStats;
    }
}
