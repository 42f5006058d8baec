package com.zaltatro.android.app.splash;

import android.content.Intent;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.boot.splash.SplashAdBase;

/**
 * The launcher activity: the cold-start splash. It shows the splash card (an ad when one is
 * prepared and showable, else the default card) until the countdown ends, then moves on to the main
 * screen.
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

    @Override
    protected void onPreCreate() {
        splashStats.markStartTime();
        loadSplashConfig();
        showSplashCard(false, false);
        startSplashFlow();
        // the prepared (or empty) splash is at hand: the countdown may end on its first tick
        dataReady = true;
        startCountdown();
    }

    @Override
    protected void onCountdownFinished() {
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
        Intent intent = new Intent(this, MediaActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(enterAnimRes, exitAnimRes);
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
