/*
 * Runs the launch splash screen: it picks a local splash config, builds a SplashCard view (either
 * a plain card or one wrapping a GDT splash view), and runs countdown timers that wait for splash
 * data before ending the wait. Once the first frame is drawn and a countdown has ended,
 * onSplashFaced marks the splash as shown. It then reports statistics and posts timed
 * SplashHandler messages that navigate, fire the one-shot timeout or finish the activity.
 * Subclasses supply navigateToMain, onCountdownFinished, onSplashShown, onAdTimeout,
 * onPermissionGranted and getSplashStats, and call loadSplashConfig, showSplashCard,
 * startSplashFlow and startCountdown in their own order. Shared flags (dataReady, isTimerExpired,
 * isFirstDrawn, adFaced, isFaced, the click and skip guards) tie the timers, the draw callback,
 * user input and the handler together.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsets;

import com.zaltatro.android.adjump.GdtSplashJumper;
import com.zaltatro.android.advertise.AdvertiseManager;
import com.zaltatro.android.ads.tecent_ad.TencentAdHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.boot.GdtSplashFactory;
import com.zaltatro.android.app.boot.SplashCard;
import com.zaltatro.android.app.boot.SplashDrawer;
import com.zaltatro.android.app.boot.VolumePack;
import com.zaltatro.android.app.boot.gdt.GdtAdInfo;
import com.zaltatro.android.app.boot.media.MediaPlayerLoader;
import com.zaltatro.android.app.boot.media.PlaybackController;
import com.zaltatro.android.app.boot.media.PlaybackControllerImpl;
import com.zaltatro.android.app.boot.splash.GdtSplashApmSender;
import com.zaltatro.android.app.boot.splash.SplashAdBase;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.SplashManager;
import com.zaltatro.android.splash.SplashManager2;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.StartupTimer;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.device.cpu.CpuInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.report.SkinErrorReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.immersive.ImmersiveHelper;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.pi.CustomLandingPageListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.splash.TGSplashAdListener;

import java.util.Locale;

import net.wequick.small.p;

public abstract class BaseSplashActivity extends Activity {
    protected RealTimeSplashDelegate splashHelper;
    protected SplashCard splashCard;
    protected SplashAd splashConfig;
    protected SplashHandler mainHandler;
    protected SplashPlayer splashPlayer;
    protected int lastState = -1;
    protected int enterAnimRes = R.anim.d;
    protected int exitAnimRes = R.anim.f;
    /**
     * Read by loadSplashConfig; when it holds a valid crown prince, that config takes priority
     * over preparedSplashConfig.
     */
    protected SplashPointer pendingSplashLoader = null;
    /**
     * Written by loadSplashTask and used by loadSplashConfig as the second choice; it stays null
     * until that task has run.
     */
    protected SplashAd preparedSplashConfig = null;
    protected final Object lock = new Object();
    /**
     * Volatile so a write made by loadSplashTask on another thread is seen by readers; it is set
     * in a finally block so it becomes true even when picking throws.
     */
    protected volatile boolean decodeFinished = false;
    /**
     * Polled on every countdown tick; the first tick that sees it true ends the current countdown
     * early.
     */
    protected volatile boolean dataReady = false;
    /**
     * Set in onSplashFaced; skip and click handlers ignore input until it is true, so the splash
     * cannot be skipped before it has appeared.
     */
    protected boolean adFaced = false;
    protected boolean isRedirected = false;
    protected boolean showSplashAd = false;
    /**
     * Makes sure the SPLASH_AD_SHOW report and the delayed exposure message 4 happen at most once
     * per activity.
     */
    private boolean gdtFetchReported = false;
    protected boolean isClicked = false;
    protected StartupTimer perfTracer = new StartupTimer(101);
    protected boolean isStopped = false;
    /**
     * Set by shouldSkipSplash while the activity is stopped; onRestart clears it and performs the
     * deferred navigateToMain.
     */
    protected boolean pendingRestart = false;
    /**
     * When true, handler message 0 no longer calls navigateToMain.
     */
    protected boolean isDismissed = false;
    protected boolean isSkipped = false;
    /**
     * Polled by handler message 3: navigation happens only once it is true, otherwise another
     * recheck is scheduled.
     */
    protected boolean isTimeUp = false;
    protected final int defaultDelay = 2000;

    /**
     * Created fresh in applySplashData; paused in onStop and on skip/click, resumed in onResume
     * and released in onDestroy.
     */
    protected PlaybackController splashController = null;
    /**
     * When true, onResume treats the resume as a return from the permission flow and returns
     * before resuming playback.
     */
    private boolean permissionRequested = false;

    /**
     * Picks the local splash at index 1 for a preloaded splash and index 0 otherwise, storing it
     * in preparedSplashConfig for loadSplashConfig.
     */
    protected Runnable loadSplashTask = new Runnable() {
        @Override
        public void run() {
            try {

                TimeCostMonitor pickMonitor = new TimeCostMonitor(className + ".pickLocalSplash");
                pickMonitor.start();
                preparedSplashConfig = SplashManager.getSplashAt(isPreloadedSplash() ? 1 : 0);
                pickMonitor.logTotalCost("pickDecodeSplash");
            } finally {
                // In finally so completion is signalled whether or not getSplashAt succeeded.
                decodeFinished = true;
            }

        }
    };

    protected final long tickInterval = 10L;

    /**
     * Simple name of the concrete subclass, used as a prefix for the TimeCostMonitor label.
     */
    protected final String className;


    /**
     * Runs at instantiation, before onCreate, so perfTracer timing and LyricsParser.instanceTime
     * cover the time until the first lifecycle callback; TencentAdHelper is initialised here,
     * before showSplashCard can create a GDT splash view.
     */
    public BaseSplashActivity() {
        perfTracer.start();
        LyricsParser.instanceTime = SystemClock.elapsedRealtime();
        className = this.getClass().getSimpleName();
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "reflect Instance ts:" + System.currentTimeMillis());
        }
        // 初始化广点通
        TencentAdHelper.init();
    }

    /**
     * Never returns null: a missing intent is replaced by a new empty Intent, so callers can read
     * extras without a null check.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        return intent == null ? new Intent() : intent;
    }

    /**
     * Removing any pending message 3 first keeps at most one recheck queued; together with handler
     * case 3 this polls isTimeUp every 2000 ms until it is true. It does nothing before onCreate
     * has created mainHandler.
     */
    protected void scheduleRecheck() {
        if (mainHandler != null) {
            mainHandler.removeMessages(3);
            mainHandler.sendEmptyMessageDelayed(3, 2000);
        }
    }

    protected void cancelRecheck() {
        if (mainHandler != null) {
            mainHandler.removeMessages(3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.trace("splash_lifecycle", "onCreate");
    }

    /**
     * In the redirect branch, onCreate returns before mainHandler is created, so the handler-based
     * helpers become no-ops and onDestroy skips its cleanup through isRedirected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("splash_permission", "splash onResume");
        DebugLog.trace("splash_lifecycle", "onCreate");
        perfTracer.mark("onCreate() start");
        attachMonitor.start();
        ImmersiveHelper.apply(getWindow());
        super.onCreate(savedInstanceState);

        if (shouldRedirectToMain()) {
            isRedirected = true;
            // When the cached flag differs from the tab index of key "b", the splash is marked
            // done at once; the new-song checks below run only for that tab.
            if (PreferenceStore.getCachedFlag() != TabConfig.indexOfKey("b")) {
                NewSongPublishHelper.setSplashDone(true);
            } else {
                if (NewSongPublishHelper.isSplashDone()) {
                    NewSongPublishHelper.setSplashDone(true);
                } else {
                    boolean lastNewSongListIsPlay =
                            DuplicateRecordDao.isLastPlayedFrom("首页/发现/推荐/瀑布流/新歌", 500);
                    boolean currenSongFromNewSong =
                            "首页/发现/推荐/瀑布流/新歌".equals(PlayModeSetting.getInstance().getCurrentSourcePath());
                    // Milliseconds since the last new-song refresh for this path, measured on the
                    // elapsedRealtime clock.
                    long time = SystemClock.elapsedRealtime() - PreferenceStore.getNewSongRefreshElapsedRealtime("首页/发现/推荐/瀑布流/新歌");
                    // Also true when the stored time lies ahead of the current elapsedRealtime.
                    // That happens after a reboot resets the clock: for example, stored 50000 and
                    // now 10000 forces a refresh.
                    boolean needForceRrfresh = time > TingMainFragment.REC_REFRESH_INTERVAL
                            || SystemClock.elapsedRealtime() < PreferenceStore.getNewSongRefreshElapsedRealtime("首页/发现/推荐/瀑布流/新歌");
                    DebugLog.trace("splash_newsong", "splash request newsong lastNewSongListIsPlay:" + lastNewSongListIsPlay + " currenSongFromNewSong：" + currenSongFromNewSong + " needForceRrfresh:" + needForceRrfresh);
                    // The splash is marked done only when the list was not the last played one, or
                    // the current song comes from it, and no forced refresh is due. A due refresh
                    // returns without marking; if the list was last played but the current song is
                    // from elsewhere, nothing is set.
                    if (!lastNewSongListIsPlay || currenSongFromNewSong) {
                        if (needForceRrfresh) {
                            return;
                        }
                        NewSongPublishHelper.setSplashDone(true);
                    }
                }
            }
            return;
        }

        // Subclass hook that runs before mainHandler exists, so it must not rely on
        // scheduleRecheck or other handler posts.
        onPreCreate();

        perfTracer.mark("preCreate() end");

        // Every timed step (navigation, one-shot timeout, finish, recheck, exposure report) is
        // posted to this handler, so it must exist before showSplashCard and startCountdown run.
        mainHandler = new SplashHandler();

        perfTracer.mark("handleOnCreate() end");

        // 界面初始化结束
        perfTracer.mark("onCreate() end");

        if (PrivacyUtil.isPrivacyNotAgreed()) {
            p.a().e();
        }

        // Falls back to the player's fullscreen flag only when immersive mode is off.
        if (!ImmersiveHelper.getInstance().isImmersionEnabled()) {
            PlayerUtils.setFullscreenFlag(this);
        }


    }

    /**
     * Needs splashConfig (from loadSplashConfig) and splashCard (from showSplashCard) to be set.
     * The card enters ad mode only when basic permission is held and hasSplashAd is true;
     * otherwise it resets to default. applySplashData runs in both cases, so onSplashShown fires
     * either way.
     */
    protected void startSplashFlow() {
        // 启动闪屏逻辑
        getSplashStats().setSplashAd(splashConfig);
        boolean hasAd = hasSplashAd();

        if (KGCommonApplication.hasBasicPermission() && hasAd) {
            getSplashStats().setAdLoaded(true);
            splashCard.getControl().enterAdvertiseMode(splashConfig);

            prefetchAdvertise();
            SplashManager.recordShowTimes();

        } else {
            getSplashStats().setAdLoaded(false);
            splashCard.getControl().resetToDefault();

        }
        applySplashData(splashConfig, hasAd);
    }

    /**
     * Builds the SPLASH_RESULT report. adid and adtype stay empty when there is no splash or it is
     * an empty splash. The fallback id is "" with no fallback, "0" for an empty fallback and "1"
     * otherwise; for example, a real ad with an empty fallback reports adid=its id and fallback
     * "0".
     */
    protected void reportSplashStats() {
        String adid = "", adtype = "";


        if (getSplashStats().getSplashAd() != null) {
            adid = getSplashStats().getSplashAd().isEmptySplash() ? "" : getSplashStats().getSplashAd().getId() + "";
            adtype = getSplashStats().getSplashAd().isEmptySplash() ? "" : getSplashStats().getSplashAd().getAdType();
        }
        String fallbackadid = "";
        if (getSplashStats().getFallbackSplashAd() != null) {
            fallbackadid = getSplashStats().getFallbackSplashAd().isEmptySplash() ? "0" : "1";
        }

        getSplashStats().reportStatisticAbs(EasyTraceKeys.SPLASH_RESULT, showSplashAd ? "1" : "0", adid,
                isPreloadedSplash() ? "1" : "0",
                adtype, fallbackadid, isPreloadedSplash() ? 1 : 0);
    }

    /**
     * Prefetches only on high-level CPUs; any Throwable is logged and swallowed, so a prefetch
     * failure cannot interrupt the splash flow.
     */
    private void prefetchAdvertise() {
        try {
            if (CpuInfo.getCpuLevel() == CpuInfo.LEVEL_HIGH) {
                AdvertiseManager.getInstance().prefetch();
            }
        } catch (Throwable e) {
            DebugLog.e(e);
        }
    }

    /**
     * On top of hasSplashAd, media type 3 or 4 or a widget ad counts as direct.
     */
    protected boolean isDirectAd() {
        return hasSplashAd()
                && (splashConfig.getMediaType() == 3 || splashConfig.getMediaType() == 4 || splashConfig.isWidgetAd());
    }

    /**
     * 是否是特殊类型的闪屏
     */
    protected boolean isVideoSplash() {
        return hasSplashAd() && splashConfig.isSpecialType();
    }

    /**
     * @return 获取到的闪屏是否可供显示
     */
    protected boolean hasSplashAd() {
        // 特殊类型直接可展示
        if (splashConfig != null && splashConfig.isSpecialType()) {
            return true;
        }

        // Non-special configs must be available and carry at least one loaded resource (file,
        // bitmap or GIF drawable). For example, an available config whose three resources are all
        // null is rejected.
        if (splashConfig == null || !splashConfig.isAvailable()) {
            return false;
        }
        if (splashConfig.resource.file == null && splashConfig.resource.bitmap == null && splashConfig.resource.gifDrawable == null) {
            return false;
        }
        return true;
    }

    /**
     * A new PlaybackControllerImpl is created on every call and keeps the splash for later
     * pause/play/release. The global clicked flag is reset before onSplashShown, and
     * SplashManager2's current splash is updated only when an ad is shown.
     */
    private void applySplashData(SplashAd canShowSplashAd, boolean hasAd) {
        // 缓存起来. 相关事件还会用到
        splashController = new PlaybackControllerImpl();
        splashController.setCurrentSplash(canShowSplashAd);

        SplashManager2.getInstance().setClicked(false);
        if (hasAd) {
            SplashManager2.getInstance().setCurrentSplash(canShowSplashAd);
        }


        onSplashShown(hasAd);
    }

    @Override
    protected void onRestart() {
        DebugLog.log("splash_permission", "splash onResume");
        DebugLog.trace("splash_lifecycle", "onRestart");
        super.onRestart();
        // Cleared before the deferred navigation so shouldSkipSplash no longer treats the activity
        // as stopped.
        isStopped = false;
        if (pendingRestart) {// 如果有未完成的退出操作,则继续退出
            pendingRestart = false;
            navigateToMain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after super.onStop; from here shouldSkipSplash defers work to onRestart instead of
        // acting while invisible.
        isStopped = true;
        DebugLog.trace("splash_lifecycle", "onStop");

        if (splashController != null) {
            splashController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("splash_permission", "splash onResume");

        if (DebugLog.isDebug) {
            DebugLog.trace("splash_lifecycle", "onResume");
        }

        // 权限处理回来后
        if (permissionRequested) {
            if (PermissionHandler.hasBasicPermission(this)) {
                //检测到获取权限是在换肤程序已经执行的情况下，需要特殊处理
                if (!KGCommonApplication.hasBasicPermission()) {
                    SkinErrorReporter.report("权限申请完毕，有可能是用户去权限管理手动打开的", "启动初始化", false);
                    KGCommonApplication.setHasBasicPermission(true);
                    resetSkinFlow();
                }
                navigateToMain();
            } else {
                resetSkinFlow();
                KGCommonApplication.setHasBasicPermission(true);
                onPermissionGranted();
            }
            return;
        }

        // Resumes the playback paused in onStop.
        if (splashController != null) {
            splashController.play();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getRootWindowInsets exists from API 23, so older devices skip recording the stable
        // bottom inset used by NavigationBarCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = getWindow();
            if (w != null) {
                WindowInsets windowInsets = w.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    NavigationBarCompat.setWindowBottomInset(windowInsets.getStableInsetBottom());
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (DebugLog.isDebug) {
            DebugLog.d("splash-", "SplashActivity.onPause, isFinishing = " + isFinishing());
        }

        DebugLog.trace("splash_lifecycle", "onStop");

        // Startup timers are marked paused only when the pause is not caused by finishing, so time
        // spent in the background is not counted as startup.
        if (!isFinishing()) {
            perfTracer.markPaused();
            KGApplication.getBootTimeMonitor().markPaused();
        }

        pauseSplashPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.trace("splash_lifecycle", "onDestroy");
        // A redirected instance returned early from onCreate and never built a card, controller or
        // handler, so there is nothing to clean up.
        if (isRedirected) {
            return;
        }
        if (splashCard != null && splashCard.getControl() != null) {
            splashCard.getControl().finishDrawer();
        }

        if (splashController != null) {
            splashController.release();
        }

        cancelRecheck();
        // Clearing all messages prevents a queued navigation, timeout, finish or exposure report
        // from running after destruction.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        //广点通注销跳转回调
        GlobalSetting.setCustomLandingPageListener(new CustomLandingPageListener() {
            @Override
            public boolean jumpToCustomLandingPage(Context context, String s, String s1) {
                return false;
            }
        });
    }

    private void pauseSplashPlayer() {
        // Pauses only a player that is currently playing.
        if (splashPlayer != null && splashPlayer.isPlaying()) {
            splashPlayer.pause(500);
        }
    }

    protected void resetSkinFlow() {
        SkinErrorReporter.report("权限申请完毕，需要重新执行一遍换肤流程", "启动初始化", false);
        SkinManager.getInstance().restartSkinFlow(2);
    }

    // 业务逻辑 -- 倒计时
    protected void startCountdown() {
        // Waits up to getCountdownMs, ticking every 10 ms, and ends early on the first tick that
        // sees dataReady. For example, with a 1500 ms timeout and data ready at 400 ms, the tick
        // near 400 ms finishes it and cancel stops further ticks. The handled flag makes sure
        // onCountdownFinished runs at most once per timer.
        new CountDownTimer(getCountdownMs(), 10) {
            private boolean handled = false;

            @Override
            public void onTick(long millisUntilFinished) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("splash_debug", "CountDownTimer:" + millisUntilFinished);
                }

                if (!handled) {
                    if (dataReady) {
                        handled = true;
                        isTimerExpired = true;
                        onCountdownFinished();
                        perfTracer.mark("CountDownTimer onTick done");
                        cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (DebugLog.isDebug) {
                    DebugLog.trace("splash_debug", "CountDownTimer:onFinish");
                }
                if (!handled) {
                    // If the request is still running when time is up, an "api" timeout is
                    // reported and a second timer starts. isTimerExpired stays false, so
                    // onCountdownFinished is left to that second timer.
                    if (!dataReady && RealTimeSplashDelegate.requesting) {
                        getSplashStats().reportStatistic("", EasyTraceKeys.SPLASH_TIMEOUT, isPreloadedSplash() ? 1 : 0, "api");
                        // 接口仍在请求中，开启第二次计时
                        startAdditionalCountdown();
                    } else {
                        // 展示兜底
                        if (!dataReady) {
                            getSplashStats().reportStatistic("", EasyTraceKeys.SPLASH_TIMEOUT, isPreloadedSplash() ? 1 : 0, "req-1");
                        }
                        isTimerExpired = true;
                        onCountdownFinished();
                        perfTracer.mark("CountDownTimer onFinish() done");
                    }
                }
            }
        }.start();
    }

    /**
     * Preloaded splashes use the fore API timeout, others the normal API timeout.
     */
    private long getCountdownMs() {
        return isPreloadedSplash() ? SplashAllConfig.getForeApiTimeout() : SplashAllConfig.getApiTimeout();
    }

    /**
     * Length of the second wait: the fore image timeout for preloaded splashes, the normal image
     * timeout otherwise.
     */
    private long getAdditionalCountdownMs() {
        return isPreloadedSplash() ? SplashAllConfig.getForeImgTimeout() : SplashAllConfig.getImgTimeout();
    }

    /**
     * Same tick logic as the first timer, but onFinish always ends the wait: it reports "img",
     * adds "req-2" when data is still missing, and never starts a further timer.
     */
    protected void startAdditionalCountdown() {
        CountDownTimer additionalCountDownTimer = new CountDownTimer(getAdditionalCountdownMs(), 10) {
            private boolean handled = false;

            @Override
            public void onTick(long millisUntilFinished) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("splash_debug", "additionCountDownTimer:" + millisUntilFinished);
                }

                if (handled) {
                    return;
                }

                if (dataReady) {
                    handled = true;
                    isTimerExpired = true;
                    onCountdownFinished();
                    perfTracer.mark("additionCountDownTimer onTick done");
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (DebugLog.isDebug) {
                    DebugLog.trace("splash_debug", "CountDownTimer:onFinish");
                }

                if (handled) {
                    return;
                }

                if (!dataReady) {
                    getSplashStats().reportStatistic("", EasyTraceKeys.SPLASH_TIMEOUT, isPreloadedSplash() ? 1 : 0, "req-2");
                }
                getSplashStats().reportStatistic("", EasyTraceKeys.SPLASH_TIMEOUT, isPreloadedSplash() ? 1 : 0, "img");
                isTimerExpired = true;
                onCountdownFinished();
                perfTracer.mark("additionCountDownTimer onFinish done");
            }
        };
        additionalCountDownTimer.start();
    }

    /**
     * Called after isTimerExpired has been set; within one startCountdown sequence it runs at most
     * once, from whichever timer ends the wait.
     */
    protected abstract void onCountdownFinished();

    private boolean isFirstDrawn = false;    //闪屏第一次绘制完成的标识

    /**
     * Covers the case where the countdown ended before the first frame was drawn. onSplashFaced
     * returned early then, so it is retried here as soon as drawing completes.
     */
    private SplashCard.ReadyListener drawListener = new SplashCard.ReadyListener() {
        @Override
        public void onReady() {
            //闪屏第一次绘制完成标识
            isFirstDrawn = true;
            //倒计时已结束时，立即处理曝光
            if (isSplashDisplayFinished()) {
                onSplashFaced();
            }
        }
    };

    /**
     * 倒计时是否已结束
     */
    protected boolean isSplashDisplayFinished() {
        return isTimerExpired;
    }


    /**
     * Set to true just before each onCountdownFinished call.
     */
    protected boolean isTimerExpired = false;    // 倒计时已结束
    /**
     * Guards onSplashFaced so its body runs only once.
     */
    protected boolean isFaced = false;        // 闪屏已曝光给用户

    /**
     * Requires mainHandler and splashCard to exist. It does nothing until the first frame is drawn
     * and runs only once. Card mode 1 or 2 counts as an ad being shown, and mode 2 is handled as
     * video.
     */
    protected void onSplashFaced() {
        if (!isFirstDrawn) {
            //如果第一帧没有画完,就先不走此逻辑
            if (DebugLog.isDebug) {
                DebugLog.e("splash_debug", "onSplashFaced return because havenot FirstDrawed");
            }
            return;
        }

        if (isFaced) {
            return;
        }

        isFaced = true;
        perfTracer.mark("splash_faced");

        getSplashStats().setSkipArea(splashCard.getSkipRect());

        adFaced = true;


        boolean video = splashCard.getControl().getMode() == 2;
        showSplashAd = splashCard.getControl().getMode() == 1 || video;


        // Media type 5 or 4 marks a one-shot splash; skip and click later clear this flag.
        isOneShot = (splashConfig != null) && (splashConfig.getMediaType() == 5 || splashConfig.getMediaType() == 4);

        // Exposure is reported 1000 ms later through handler message 4, after the show report.
        if (!gdtFetchReported && showSplashAd) {
            getSplashStats().reportStatistic(splashConfig != null ? splashConfig.getId() + "" : "",
                    EasyTraceKeys.SPLASH_AD_SHOW, isPreloadedSplash() ? 1 : 0,
                    getSplashStats().isColdStart() ? "1" : "0");
            gdtFetchReported = true;
            mainHandler.sendEmptyMessageDelayed(4, 1000);
        }

        // 显示数据
        if (!showSplashAd) {
            // 没有可展示的广告，直接跳转
            navigateToMain();
        } else if (video) {
            // 固定展示6秒
            mainHandler.removeMessages(0);
            mainHandler.sendEmptyMessageDelayed(0, 6000);
        } else if (isOneShot) {
            mainHandler.removeMessages(1); // 移除倒计时
            // Message 1 fires onAdTimeout(false) before the end by the one-shot show delay, and
            // message 2 finishes the activity at the full ad delay. For example, a 5000 ms delay
            // with a 1500 ms show delay fires message 1 at 3500 ms and message 2 at 5000 ms.
            mainHandler.sendEmptyMessageDelayed(1, getAdDelayMs() - OneShotController.getInstance().getShowDelay() );
            mainHandler.removeMessages(2);
            mainHandler.sendEmptyMessageDelayed(2, getAdDelayMs());

            OneShotController.getInstance().setAdEntity(this.splashConfig.getId(), this.splashConfig.getTitle(), this.splashConfig.getOneShot());
            // isOneShot guarantees media type 5 or 4 here, so the voice URL is passed for type 5
            // and the image URL for type 4.
            String imageUrl = this.splashConfig.getMediaType() == 5 ? this.splashConfig.getVoice()
                    : this.splashConfig.getMediaType() == 4 ? this.splashConfig.getImage() : "";
            OneShotController.getInstance().preloadResAsync(this.splashConfig.getMediaType(), imageUrl, (this.splashConfig.getOneShot() == null ? "" : this.splashConfig.getOneShot().shotImage));
        } else {
            // 展示有效时间后跳转界面
            mainHandler.removeMessages(0);
            mainHandler.sendEmptyMessageDelayed(0, getAdDelayMs());
        }

        // Shared static timing state, recorded only after the faced decision has been made.
        LyricsParser.showSplashAd = showSplashAd;
        LyricsParser.facedTime = SystemClock.elapsedRealtime();
    }

    /**
     * A valid configured duration is given in seconds, so 5 becomes 5000 ms. Otherwise
     * SplashDelayHelper supplies the delay, with 3000 ms as its default.
     */
    private long getAdDelayMs() {
        // 开屏图片是否配置了展示时长
        if (this.splashConfig.isDurationValid()) {
            return this.splashConfig.getDuration() * 1000;
        } else {
            // 开屏广告倒计时时间 没有配置就用默认的
            long adDelayTime = SplashDelayHelper.getInstance().getDelay(3000);
            if (DebugLog.isDebug) {
                DebugLog.d("splash-", "ads delay time = " + adDelayTime);
            }
            return adDelayTime;
        }
    }

    //有需要请复写此方法
    public boolean isAdRequested() {
        return false;
    }

    protected void showSplashCard(boolean enablePlayback, boolean isThirdPartyAd) {

        try {
            // forceShow is set for low-level or low-memory devices, and also when the device check
            // throws.
            getSplashStats().adPosition = -2;
            if (DisplayUtils.getDeviceLevel(getApplicationContext()) == 0
                    || CommissionSplashDelegate.isLowMemoryDevice()) {
                getSplashStats().forceShow = true;
            }
        } catch (Exception ex) {
            getSplashStats().forceShow = true;
        }
        SplashCard splashCard;
        // For third-party ads the APM start mark is taken before the GDT splash view is created,
        // so its load time is included.
        if (isThirdPartyAd) {
            GdtSplashApmSender.getInstance().markStart(isPreloadedSplash());
            // 创建广点通的广告视图及管理card
            splashCard = new SplashCard(this, enablePlayback,
                    GdtSplashFactory.create(isPreloadedSplash(), new GdtSplashListener(), new LandingPageListener()));
        } else {
            // 创建普通闪屏card
            splashCard = new SplashCard(this, enablePlayback);
        }
        if (isAdRequested()) {
            splashCard.initCommission(this, isTimedSplash(), new VolumePack.VolumeCallback() {
                @Override
                public void onUnmuted() {
                    // Unmuting sets the splash volume to 0.5 and muting sets it to 0; either way
                    // the choice is saved per user.
                    MediaPlayerLoader.getInstance().setVolume(0.5F);
                    PreferenceManager2.getInstance().setSplashMuted(UserPrefs.getValidUserId(), false);
                }

                @Override
                public void onMuted() {
                    MediaPlayerLoader.getInstance().setVolume(0.0F);
                    PreferenceManager2.getInstance().setSplashMuted(UserPrefs.getValidUserId(), true);
                }
            });
            // Only timed splashes get the video height adjusted to the commission config, which
            // assumes splashConfig is already loaded.
            if (isTimedSplash()){
                splashCard.adjustVideoHeight(splashConfig.getCommission());
            }
        }
        setContentView(splashCard);

        DisplayUtils.applyFullScreen(splashCard);

        // Listeners are attached after setContentView; the field is assigned last, so
        // this.splashCard stays at its old value until the card is fully wired.
        splashCard.getControl().setReadyListener(drawListener);

        splashCard.getControl().setVideoListener(playerListener);
        splashCard.getControl().setCallback(skipListener);
        this.splashCard = splashCard;
    }

    /**
     * Both callbacks post to the UI thread, so navigation runs on the main thread whatever thread
     * the drawer reports from.
     */
    private SplashDrawer.StateListener playerListener = new SplashDrawer.StateListener() {
        @Override
        public void onShow() {

            DebugLog.d("unicorn", "onPlayError");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reports ad action 101, then leaves the splash at once.
                    getSplashStats().notifyAdAction(101);
                    navigateToMain();
                }
            });
        }

        @Override
        public void onHide() {
            DebugLog.d("unicorn", "onPlayFinish");
            // 配置了展示时长时，交由倒计时结束闪屏
            if (splashConfig.isDurationValid()) {
                return;
            }

            // 视频播放完成，跳主界面
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    navigateToMain();
                }
            });
        }
    };

    /**
     * Each guard flag lets skip and click act once per listener; both are ignored until the splash
     * has been faced.
     */
    private SplashCard.SplashCallback skipListener = new SplashCard.SplashCallback() {
        private boolean skipHandled = false;

        private boolean clickHandled = false;

        @Override
        public void onSkip() {

            onSkipClick();
        }

        @Override
        public boolean onClick() {
            return onSplashClick();
        }

        private boolean isSplashClickable() {
            // A click counts only with a non-empty redirect other than "ShowOnly".
            return !TextUtils.isEmpty(splashConfig.getRedirect()) && !splashConfig.getRedirect().equals("ShowOnly");
        }

        private void cancelAndNavigate() {
            // Removing pending message 0 stops the timed navigation from firing after this
            // explicit navigation.
            mainHandler.removeMessages(0);
            navigateToMain();
        }

        private void onSkipClick() {
            if (DebugLog.isDebug) {
                DebugLog.d("splash-boot", "onSkipClick");
            }

            // 防止未出现闪屏时, 就直接跳过闪屏
            if (!adFaced) {
                return;
            }

            if (skipHandled) {
                return;
            }

            skipHandled = true;
            getSplashStats().completeAd();

            // Clearing isOneShot marks the one-shot flow as abandoned when the user skips.
            isOneShot = false;

            if (splashController != null) {
                splashController.pause();
            }

            cancelAndNavigate();
        }

        // Returns true only when the click is consumed. It returns false when not yet faced, when
        // there is no redirect, or when a click was already handled.
        private boolean onSplashClick() {
            if (DebugLog.isDebug) {
                DebugLog.d("splash-boot", "onSplashClick");
            }

            if (!adFaced) {
                return false;
            }
            //没有链接的开屏不处理点击事件
            if (!isSplashClickable()) {
                return false;
            }

            if (clickHandled) {
                return false;
            }
            {

                clickHandled = true;
                isClicked = true;
                SplashManager2.getInstance().setClicked(true);

                // Marks the click globally and requests skip handling before leaving the splash.
                getSplashStats().requestSkip();

                isOneShot = false;

                if (splashController != null) {
                    splashController.pause();
                }

                cancelAndNavigate();
                return true;
            }
        }
    };

    /**
     * 加载闪屏配置数据
     */
    protected void loadSplashConfig() {
        // Priority order: the pending loader's crown prince (which also marks a cold start), then
        // preparedSplashConfig, then a new SplashAd instance.
        if (SplashPointer.hasValidCrownPrince(pendingSplashLoader)) {

            splashConfig = pendingSplashLoader.getCrownPrince();
            getSplashStats().setColdStart(true);
        } else {
            splashConfig = preparedSplashConfig != null ? preparedSplashConfig : SplashAd.newInstance();
        }
    }

    protected abstract void onSplashShown(boolean hasAd);

    protected abstract void navigateToMain();

    protected boolean shouldRedirectToMain() {
        return false;
    }

    /**
     * Returns true when the activity is finishing. When it is stopped, it records a deferred
     * navigation for onRestart and returns true. Otherwise it returns true exactly when privacy
     * has been agreed. The permission check only logs.
     */
    protected boolean shouldSkipSplash() {

        if (isFinishing()) {
            return true;
        }

        // 已停止时延后到onRestart再处理
        if (isStopped) {
            pendingRestart = true;
            return true;
        }

        if (!PermissionHandler.hasBasicPermission(this)) {
            DebugLog.log("splash_permission", "no permission go to media activity");
        }
        if (PrivacyUtil.isPrivacyAgreed()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave during the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 闪屏期间屏蔽返回键
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            DebugLog.d("splash_debug", "KEYCODE_VOLUME_MUTE");
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys only set a stats flag; the event still reaches super, so the system
            // volume changes as usual.
            getSplashStats().volumeKeyPressed = true;
            if (DebugLog.isDebug) {
                DebugLog.d("splash_debug", "KEYCODE_VOLUME_UP");
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            getSplashStats().volumeKeyPressed = true;
            if (DebugLog.isDebug) {
                DebugLog.d("splash_debug", "KEYCODE_VOLUME_DOWN");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook run from onCreate after the redirect check and before mainHandler is created.
     */
    protected void onPreCreate() {
    }


    /**
     * OneShot 闪屏到点时回调
     */
    protected abstract void onAdTimeout(boolean useFallback);

    /**
     * 授予权限后的操作
     */
    protected abstract void onPermissionGranted();

    /**
     * Statistics holder that every report, ad state and skip request here goes through.
     */
    protected abstract SplashAdBase getSplashStats();


    /**
     * Message codes: 0 navigates unless dismissed, 1 is the one-shot timeout, 2 finishes, 3
     * rechecks isTimeUp every 2000 ms, and 4 sends the delayed exposure report.
     */
    private class SplashHandler extends SafeHandler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!isDismissed) {
                    navigateToMain();
                }

            } else if (msg.what == 1) {
                onAdTimeout(false);
            } else if (msg.what == 2) {
                finish();
            } else if (msg.what == 3) {
                if (isTimeUp) {
                    navigateToMain();
                } else {
                    scheduleRecheck();
                }

            } else if (msg.what == 4) {
                getSplashStats().reportStatistic(splashConfig != null ? splashConfig.getId() + "" : "", EasyTraceKeys.SPLASH_AD_EXPOSURE, isPreloadedSplash() ? 1 : 0,
                        getSplashStats().isColdStart() ? "1" : "0");
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so this monitor exists when onCreate
     * starts it.
     */
    protected TimeCostMonitor attachMonitor = new TimeCostMonitor("attatchMonitor");

    /**
     * Hook that selects splash index 1, the fore timeouts and the "1" preload flag in every
     * report.
     */
    public boolean isPreloadedSplash() {
        return false;
    }
    /**
     * Hook that enables commission video sizing in showSplashCard.
     */
    public boolean isTimedSplash(){
        return false;
    }

    /**
     * Forwards each GDT callback to a public method so subclasses can override the behaviour.
     */
    private class GdtSplashListener implements TGSplashAdListener {
        /**
         * 闪屏页面关闭事件回调
         */
        @Override
        public void onADDismissed() {
            onGdtAdDismissed();
        }

        /**
         * 闪屏页面广告加载错误回调
         */
        @Override
        public void onNoAD(AdError error) {
            onGdtNoAd(error);
        }

        /**
         * 闪屏页面广告展示回调
         */
        @Override
        public void onADPresent() {
            onGdtAdPresent();
        }

        /**
         * 闪屏页面广告被点击回调
         */
        @Override
        public void onADClicked() {
            onGdtAdClicked();
        }

        /**
         * 闪屏页面广告展示倒计时回调
         */
        @Override
        public void onADTick(long millisUntilFinished) {
            onGdtAdTick(millisUntilFinished);
        }

        @Override
        public void onADExposure() {
            onGdtAdExposure();
        }

        @Override
        public void onADFetch() {
            onGdtAdFetch();
        }
    }

    public void onGdtAdFetch() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADFetch");
        }

        // svar1 "1" marks a successful fetch; onGdtNoAd sends the same key with "0".
        StatisticsEvent event = new StatisticsEvent(this, EasyTraceKeys.GDT_AD_FETCH).setSvar1("1")
            .setSvar2(isPreloadedSplash() ? "1":"0");
        StatisticsReporter.send(event);
    }
    public void onGdtAdDismissed() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADDismissed");
        }
    }


    public void onGdtNoAd(AdError error) {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity",
                    String.format(Locale.CHINA, "gdtOnNoAD,AdError:errorCode:%d,errorMsg:%s",
                            error == null ? -1 : error.getErrorCode(),
                            error == null ? null : error.getErrorMsg()));
        }
        StatisticsEvent event = null;
        // A null error is reported with code -1, and the APM timing started in showSplashCard ends
        // as a failure.
        GdtSplashApmSender.getInstance().markEnd(false, error == null ? -1 : error.getErrorCode());

        event = new StatisticsEvent(this, EasyTraceKeys.GDT_AD_FETCH).setSvar1("0")
            .setSvar2(isPreloadedSplash() ? "1" : "0");

        StatisticsReporter.send(event);
    }


    public void onGdtAdPresent() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADPresent");
        }

        // 开屏广告显示成功
        GdtSplashApmSender.getInstance().markEnd(true, 0);
    }

    public void onGdtAdClicked() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADClicked");
        }

        // Marks the click locally and globally and requests skip handling; it does not navigate by
        // itself.
        isClicked = true;
        SplashManager2.getInstance().setClicked(true);
        getSplashStats().requestSkip();
    }

    public void onGdtAdTick(long millisUntilFinished) {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADTick:tick:" + millisUntilFinished);
        }
    }

    public void onGdtAdExposure() {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtOnADExposure");
        }

        // Sends the same exposure report as handler message 4, keyed by the splash id or "" when
        // there is no config.
        getSplashStats().reportStatistic(
                splashConfig != null ? splashConfig.getId() + "" : "",
                EasyTraceKeys.SPLASH_AD_EXPOSURE, isPreloadedSplash() ? 1 : 0,
                getSplashStats().isColdStart() ? "1" : "0");
    }
    /**
     * Registered with the GDT splash view in showSplashCard; routes landing-page jumps to
     * onGdtJumpToLandingPage.
     */
    private class LandingPageListener implements CustomLandingPageListener {
        @Override
        public boolean jumpToCustomLandingPage(Context context, String s, String s1) {
            return onGdtJumpToLandingPage(context, s, s1);
        }
    }
    public boolean onGdtJumpToLandingPage(Context context, String landingPageUrl, String webReportUrl) {
        if (DebugLog.isDebug) {
            DebugLog.trace("BaseSplashActivity", "gdtJumpToCustomLandingPage,ts" + System.currentTimeMillis());
            DebugLog.trace("BaseSplashActivity", "landingPageUrl:" + landingPageUrl);
            DebugLog.trace("BaseSplashActivity", "webReportUrl:" + webReportUrl);
        }

        // The landing-page and report URLs are stored before the jump so GdtAdInfo has them when
        // the jump runs.
        GdtAdInfo.getInstance().setIds(landingPageUrl, webReportUrl);

        boolean deepLinkFailTrigerResult = GdtSplashJumper.jumpOnDeepLinkFail();
        DebugLog.trace("BaseSplashActivity", "deepLinkFailTrigerResult:" + deepLinkFailTrigerResult);

        // Returns true whatever the deep-link fallback returned.
        return true;
    }

    /**
     * Set in onSplashFaced for media types 5 and 4, and cleared on skip or click.
     */
    boolean isOneShot = false;
}
