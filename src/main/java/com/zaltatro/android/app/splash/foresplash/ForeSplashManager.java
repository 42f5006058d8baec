/*
 * Keeps the state and reporting for one foreground splash showing, as the SplashAdBase that
 * ForeSplashActivity uses. The activity resets it on create, passes the music-playing state
 * through afterShowAd and the shown time through setSplashTime. When the base class signals the
 * end, onSplashFinished sends the show and completion events and the APM data, caches the ad, then
 * resets for the next showing.
 */
package com.zaltatro.android.app.splash.foresplash;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.boot.splash.GdtSplashApmSender;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ForeSplashManager extends SplashAdBase {

    private static volatile ForeSplashManager instance;
    /**
     * Picks the "1-1" or "2-1" prefix of the show event, and is cleared on every reset.
     */
    private boolean fromResume = false;

    public static ForeSplashManager getInstance() {
        if (instance == null) {
            synchronized (ForeSplashManager.class) {
                if (instance == null) {
                    instance = new ForeSplashManager();
                }
            }
        }
        return instance;
    }

    public ForeSplashManager() {
        // Building an instance also resets it, so it starts with gestureDone true and fromResume
        // false.
        reset();
    }

    @Override
    public void onSplashShown() {
    }

    @Override
    public void onSplashEnd() {
        onSplashFinished();
    }

    @Override
    public void reset() {
        super.reset();
        gestureDone = true;
        fromResume = false;
    }

    public void setSplashTime(long showTime) {
        this.showElapsed = showTime;
        if (splashAd != null) {
            splashAd.setRecentDisplayDuration(showElapsed);
        }
    }

    private void onSplashFinished() {
        SplashAd splashAd = this.splashAd;
        if (splashAd != null) {
            if (splashAd.isAvailable()) {

                // For media type 3 or 4 whose video SplashManager2 has not played, the method
                // returns here. No events, reports, caching or reset then happen for this ad.
                if (splashAd.getMediaType() == 3 || splashAd.getMediaType() == 4) {
                    if (!SplashManager2.getInstance().videoPlayed) {
                        return;
                    }
                }

                //show
                StatisticsReporter.onEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.FORE_SPLASH_SHOW).setSvar1(buildStatValue(fromResume, splashAd)).setAbsSvar3(UserLabelManager.getInstance().getUserLabelText()));

                // The show count goes up only for available ads, together with the show event.
                SplashManager.recordShowTimes();
            }
            //complete
            if (adCompleted) {
                StatisticsReporter.onEvent(new StatisticsEvent(KGApplication.getContext(),
                        EasyTraceKeys.FORE_SPLASH_COMPLETE).setSvar1(String.valueOf(splashAd.getId())));
            }

            if (GdtSplashApmSender.hasInstance()) {
                GdtSplashApmSender.getInstance().sendApm();
            }

        }
        reportShowApm();
        reportSplashApm();
        // Caching happens before reset clears the instance state.
        cacheSplashAd(splashAd);
        reset();
    }

    public void afterShowAd(boolean fromResume) {
        this.fromResume = fromResume;
    }

    private String buildStatValue(boolean fromResume, SplashAd splashAd) {
        // Example: fromResume true with id 42 gives "1-1-42", and false gives "2-1-42".
        return (fromResume ? "1-1" : "2-1") + "-" + splashAd.getId();
    }

    @Override
    public boolean isOnSplashScreen() {
        return false;
    }
}
