/*
 * Watches the app move between background and foreground and opens ForeSplashActivity on return
 * when enough time has passed. Going to the background stamps the time, prefetches ads if the last
 * request has expired and posts a delayed refresh on mInstructionHandler. Coming back cancels that
 * refresh, checks the intervals and the current page, then starts the activity. All timing uses
 * SystemClock.elapsedRealtime, so changes to the wall clock do not affect it. destroyInstance
 * unregisters the listener and clears the handler and the stored ads.
 */
package com.zaltatro.android.app.splash.foresplash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaltatro.android.app.AppContextHolder;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.splash.SplashAllConfig;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.concurrent.TimeUnit;

public class ResumeToForeSplashManager {

    private static volatile ResumeToForeSplashManager mInstance;
    private AppContextHolder.ForegroundListener mForegroundListener;
    /**
     * Lets onForeground ignore events that do not follow a background phase.
     */
    private boolean mHasBeenBackground = false;
    private long mBackgroundTime = 0;
    /**
     * Time of the last splash start, first set at construction, so even the first splash waits the
     * configured interval counted from when this manager was built.
     */
    private long mSplashTime;
    /**
     * -1 means no request has been made yet, which makes isCheckTimeExpired true on the first
     * background.
     */
    private long mRequestTime = -1L;

    /**
     * 1分钟间隔
     */
    private final long intervalMillis = TimeUnit.MINUTES.toMillis(1);
    private volatile SplashAd mPrepareSplash = null;

    /**
     * 缓存的SplashAd
     */
    private volatile SplashAd mCacheSplash = null;

    TimeCostMonitor log = new TimeCostMonitor("ResumeToForeSplashManager");

    SubscriptionManager2 subscriptionManager = SubscriptionManager2.getInstance();

    private InstructionHandler mInstructionHandler = new InstructionHandler(getClass().getSimpleName());

    public static ResumeToForeSplashManager getInstance() {
        if (mInstance == null) {
            synchronized (ResumeToForeSplashManager.class) {
                if (mInstance == null) {
                    mInstance = new ResumeToForeSplashManager();
                    // The listener is set up inside the lock right after construction, so each
                    // instance registers it once.
                    mInstance.initListener();
                }
            }
        }
        return mInstance;
    }

    private ResumeToForeSplashManager() {
        TimeCostMonitor log = new TimeCostMonitor("ResumeToForeSplashManager");
        log.start();
        mSplashTime = SystemClock.elapsedRealtime();
        log.logTotalCost("get config.");
    }



    private void initListener() {
        if (mForegroundListener == null) {
            mForegroundListener = new AppContextHolder.ForegroundListener() {

                @Override
                public void onForeground() {
                    log.start();
                    // The callback does not settle the state by itself, so foreground state is
                    // checked again, and afterwards mHasBeenBackground takes the opposite value.
                    boolean isForeground = KGSystemUtil.isAppOnForeground();
                    log.logCost("isAppOnForeground:" + isForeground);
                    boolean isEventHappen = false;
                    if (isForeground && mHasBeenBackground && isIntervalElapsed()) {
                        traceSplashState();
                        if (needCheckSplash()) {
                            isEventHappen = true;
                            checkSplashValid();
                        }
                    }

                    StatisticsReporter.onEvent(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.RESUME_TO_FOREGROUND).setSvar1(isEventHappen ? "1" : "0"));
                    mHasBeenBackground = !isForeground;
                    // Cancels the refresh posted in onBackground, so it runs only if the app stays
                    // in the background for the whole retry delay.
                    mInstructionHandler.removeCallbacksAndInstructions(null);
                    log.logTotalCost("resumeToForeground");
                }

                @Override
                public void onBackground() {
                    mHasBeenBackground = true;
                    mBackgroundTime = SystemClock.elapsedRealtime();
                    //超过规定时间获取开屏地址
                    if (isCheckTimeExpired()) {
                        mRequestTime = SystemClock.elapsedRealtime();
                        ForeSplashRequester.getInstance().prefetchForeSplash();
                    }

                    // The config is in seconds. For example, 30 gives a 30000 ms delay.
                    final long delayMillis = SplashAllConfig.getSplashRetryInterval() * 1000;
                    mInstructionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ForeSplashRequester.getInstance().refresh();
                            DebugLog.debug("splashTest", "requestAndDownPdSplash:" + delayMillis);
                        }

                    }, delayMillis);
                }
            };
            registerListener();
        }
    }

    private boolean isCheckTimeExpired() {
        // Example: with an expiry of 600 seconds, a request made 400 s ago has not expired, and
        // one made 700 s ago has.
        return mRequestTime < 0 || Math.abs(SystemClock.elapsedRealtime() - mRequestTime) > TimeUnit.SECONDS.toMillis(SplashAllConfig.getSplashExpireSeconds());
    }

    private boolean isIntervalElapsed() {
        long now = SystemClock.elapsedRealtime();
        // Both conditions must hold. For example, with a splash interval of 300 s, the last splash
        // must be at least 300000 ms ago and the app must have been in the background for at least
        // 60000 ms.
        return ((now - mSplashTime) >= SplashAllConfig.getSplashInterval() * 1000
                && (now - mBackgroundTime) >= intervalMillis);
    }

    private void traceSplashState() {
        boolean isMusicPlaying = SplashAllConfig.isMusicPlaying();
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.FORE_SPLASH_STATE).setSvar1(isMusicPlaying ? "1" : "2"));
    }

    private boolean needCheckSplash() {
        TimeCostMonitor log = new TimeCostMonitor("ResumeToForeSplashManager.isNeedCheckSpalsh");
        log.start();

        //全局开关以及音乐开关状态
        if (!SplashAllConfig.isFeatureEnabled()) {
            if (SplashAllConfig.isMusicPlaying()) {
                log.logTotalCost("isNeedCheckSpalsh.false");
                return false;
            }
        }
        //黑名单页面
        if (isInBlacklistedActivity()) {
            return false;
        }

        log.logTotalCost("isNeedCheckSpalsh.true");
        return true;
    }

    /**
     * 黑名单页面过滤
     */
    private boolean isInBlacklistedActivity() {
        Activity currentActivity = AppContextHolder.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            String className = currentActivity.getClass().getSimpleName();
            // Compares the current activity's simple class name, ignoring case, against each
            // entry.
            for (String s : SplashAllConfig.LIVE_ROOM_ACTIVITIES) {
                if (className.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkSplashValid() {
        TimeCostMonitor log = new TimeCostMonitor("ResumeToForeSplashManager.checkSplashValid");
        log.start();
        startForeSplashActivity();
        log.logTotalCost("checkSplashValid.end");
    }

    private void startForeSplashActivity() {
        Activity mediaA = null;
        if (MediaActivity.instance != null) {
            mediaA = MediaActivity.instance.get();
        }

        Context context = KGApplication.getContext();
        Intent intent = new Intent(context, ForeSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When MediaActivity is still alive, the splash starts from it with no transition
        // animation. Otherwise it starts from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (mediaA != null) {
            mediaA.startActivity(intent);
            mediaA.overridePendingTransition(0, 0);
        } else {
            context.startActivity(intent);
        }
        // Restarts the splash interval that isIntervalElapsed measures.
        mSplashTime = SystemClock.elapsedRealtime();
    }

    private void registerListener() {
        if (mForegroundListener != null) {
            AppContextHolder.getInstance().addForegroundListener(mForegroundListener);
        }
    }

    public static void destroyInstance() {
        if (mInstance != null) {
            mInstance.cleanup();
        }
        // The next getInstance call builds and registers a fresh manager.
        mInstance = null;
    }

    private void cleanup() {
        if (mForegroundListener != null) {
            AppContextHolder.getInstance().removeForegroundListener(mForegroundListener);
            mForegroundListener = null;
        }
        releaseCache();
        resetSplash();

        //指令消息清理
        if (mInstructionHandler != null) {
            mInstructionHandler.removeCallbacksAndInstructions(null);
            mInstructionHandler = null;
        }
    }

    /**
     * Called from ForeSplashActivity.onDestroy as well as from cleanup.
     */
    public void resetSplash() {
        mPrepareSplash = null;
        mCacheSplash = null;
    }

    private void releaseCache() {
        if (subscriptionManager != null) {
            subscriptionManager.unsubscribeAll();
        }
    }

}
