/*
 * Keeps a single app-wide view of whether the UI is in the foreground by receiving every activity
 * lifecycle callback, and passes each switch on to playback, notification, performance and
 * usage-timing helpers. A resume marks the app as foreground at once. A pause schedules a check
 * one second later that moves the app to background only if no activity has resumed in the
 * meantime, so moving between activities inside the app never counts as leaving. A separate
 * started-minus-stopped counter ends the usage session when the last started activity stops. The
 * same instance listens on the event bus and plays queued gift effects one at a time on the
 * resumed activity.
 */
package com.zaltatro.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.zaltatro.android.app.minigame.utils.GiftFeedbackHelper;
import com.zaltatro.android.app.minigame.utils.GiftPopupManager;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.event.GiftRecordEvent;
import com.zaltatro.android.app.pair.ForegroundEvent;
import com.zaltatro.android.app.remixflutter.datacenter.DataCollector;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.notify.KGMsgNotifBuilder;
import com.zaltatro.android.notify.MsgNotifyClickHandler;
import com.zaltatro.common.app.AppDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.statistics.PlaybackStatistics;
import com.zaltatro.common.statistics.usage.UsageTimeTracker;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.ktv.android.common.helper.KtvForegroundHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录Activity前后台切换
 */
@TargetApi(14)
public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks, FeedContract {
    /**
     * The one shared tracker, built by register; getInstance returns null until register has run.
     */
    private static volatile ActivityForegroundTracker instance;
    /**
     * Runs every delayed step: the 1000 ms background check, the 2000 ms live-timing start, the
     * 2500 ms restore window and the 500 ms event post.
     */
    private Handler handler = new SafeHandler();

    /**
     * Turns true on a resume and false only when the delayed pause check finds no resume in
     * between; gift handling reads it.
     */
    private boolean inForeground;
    /**
     * Set by a pause and cleared by a resume; the delayed check flips state only while this is
     * still true.
     */
    private boolean paused;
    private boolean deskLyricEnabled;
    /**
     * The resumed activity, or null after a pause; gifts are shown only while it is non-null.
     */
    private Activity currentActivity;
    /**
     * The newest scheduled background check; each resume and pause removes it, so only the latest
     * pause can flip state.
     */
    private Runnable delayedHideRunnable;
    /**
     * Count of started minus stopped activities; static, so it is not tied to one tracker object.
     */
    private static int activityStartCount = 0;
    // 回到前台后短时间内为true，期间进入后台不发送前后台事件
    private boolean restoringState;

    /**
     * Gift messages waiting to play, oldest first.
     */
    private List<GiftMessage> giftQueue = new ArrayList<>();

    /**
     * Only the first call builds the instance and uses deskLyricEnabled; later calls keep the
     * existing flag. Callbacks are not registered in the process that isKmaProcess reports, so
     * there inForeground stays false.
     */
    public static void register(Application application, boolean deskLyricEnabled) {
        if (instance == null) {
            instance = new ActivityForegroundTracker(deskLyricEnabled);
            if (!KGCommonApplication.isKmaProcess()) {
                application.registerActivityLifecycleCallbacks(instance);
            }
            // Cleared only when the instance is first created.
            UserPrefs.setKey183Enabled(false);
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-desklyric", "instance == null  registerActivityLifecycleCallbacks");
            }
        } else {
            if (!KGCommonApplication.isKmaProcess()) {
                application.registerActivityLifecycleCallbacks(instance);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-desklyric", "instance != null  registerActivityLifecycleCallbacks");
            }
        }
    }

    public static FeedContract getInstance() {
        return instance;
    }

    private ActivityForegroundTracker(boolean deskLyricEnabled) {
        this.deskLyricEnabled = deskLyricEnabled;
        // Subscribing here lets onEventMainThread receive GiftRecordEvent; release removes the
        // subscription.
        EventBus.getDefault().register(this);
    }

    /**
     * 送礼特效序列播放
     */
    private void showNextGift() {
        // Plays at most one message per call; while a popup is up it returns, and that popup's
        // onDismiss continues the chain.
        if (GiftPopupManager.getInstance().isShowing())
            return;
        if (!CollectionUtils.isNotEmpty(giftQueue))
            return;
        // With no resumed activity the message stays queued until a later event calls this again.
        if (currentActivity == null) return;
        // Taken off the queue before playing, so onDismiss sees only the messages still waiting.
        GiftMessage message = giftQueue.remove(0);
        GiftFeedbackHelper.getInstance().playFeedback(message, currentActivity, new GiftPopupManager.Callback() {
            @Override
            public void onDismiss() {
                // 消失后接续下一个
                if (CollectionUtils.isNotEmpty(giftQueue))
                    showNextGift();
            }
        });
    }

    public void onEventMainThread(GiftRecordEvent event) {
        // Events with null data are ignored.
        if (event.data != null) {
            // In background the whole backlog is dropped along with the new message, e.g. three
            // queued gifts are all lost when the next event arrives.
            if (!isInForeground()) {
                if (CollectionUtils.isNotEmpty(giftQueue))
                    giftQueue.clear();
                return;
            }
            // Appended first, so a message that arrives while a popup is showing waits its turn.
            giftQueue.add(event.data);
            showNextGift();
        }
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        if (CollectionUtils.isNotEmpty(giftQueue))
            giftQueue.clear();
    }

    @Override
    public boolean isInForeground() {
        return inForeground;
    }

    // region ActivityLifecycleCallbacks


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (!(activity instanceof SplashActivity) && !(activity instanceof PermissionActivity)) {
            // Splash and permission screens do not start a usage session.
            UsageTimeTracker.getInstance().startSession();
        }
        UserPrefs.setKey87Enabled(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++activityStartCount;
    }

    /** @noinspection ConstantConditions*/
    @Override
    public void onActivityResumed(Activity activity) {
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-desklyric", "onActivityResumed-------");
        }
        UserPrefs.setKey87Enabled(false);
        currentActivity = activity;
        BackgroundExecutor.getInstance().execute(new Runnable() {
                                      @Override
                                      public void run() {
                                          SettingPreferences.getInstance().setInt(AppDelegate.FOREGROUND_STATE, 1);
                                      }
                                  }
        );
        AppContextHolder.getInstance().setCurrentActivity(activity);
        paused = false;
        // True when the app counted as background before this resume: the first launch, or a
        // return after a background check has run.
        boolean resumeFromForeground = !inForeground;
        inForeground = true;
        if (resumeFromForeground) {
            AppContextHolder.getInstance().onForeground();
        }
        if (deskLyricEnabled) {
            UserPrefs.setKey40Enabled(inForeground);
        }
        // Cancels the check scheduled by the previous activity's pause, so pausing A and resuming
        // B within 1000 ms never reaches background.
        if (delayedHideRunnable != null) {
            handler.removeCallbacks(delayedHideRunnable);
        }

        if (UserPrefs.isKey86Enabled()) {
            UsageTimeTracker.getInstance().resumeLiveTiming();
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("unicornhe siganid" + UserPrefs.getKey64Value());
        }

        // A resume of the splash screen counts as a launch: it starts no session and skips the
        // return-to-foreground block below.
        boolean firstOnResume = activity instanceof SplashActivity;
        if (!firstOnResume && !(activity instanceof PermissionActivity)) {
            UsageTimeTracker.getInstance().startSession();
            // After 2000 ms live timing starts only if key155 is set and either key86 is set or
            // kuqun is playing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.isKey155Enabled()) {
                        if (UserPrefs.isKey86Enabled()
                                || PlaybackServiceUtil.isKuqunPlaying()
                                ) {
                            UsageTimeTracker.getInstance().startLiveTiming();
                        }
                    }
                }
            }, 2000);
        }
        PlaybackServiceUtil.onUiResumed();

        // Runs once per return to the foreground, not on each activity switch.
        if (resumeFromForeground && !firstOnResume) {
            PlaybackServiceUtil.hideDeskLyric();
            PlaybackServiceUtil.onUiForeground();
            EventBus.getDefault().post(new ForegroundEvent(false));

            if (PlaybackServiceUtil.getKuqunLiveStatus()) {
                //语音直播流播放
                NotificationHelper.getInstance().cancel(1002);
            }
            PerfMonitor.getInstance().setBackend(false);

            if (DebugLog.isDebug) {
                DebugLog.debug("hch-desklyric", "first start kugou or restart kugou hideDeskLyric ");
            }

            if (DebugLog.isDebug) {
                DebugLog.debug("xhc", "回到前台" + activity.getClass().getName() + " LockScreenAction " + UserPrefs.getKey64Value());
            }

            DataCollector.init();
            // Opens a 2500 ms window. Example: return at t=0, pause at 1000, check at 2000 sees
            // true, so ForegroundEvent(true) is not posted; a pause at 1600 is checked at 2600,
            // after the flag is cleared.
            restoringState = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoringState = false;
                }
            }, 2500);
        }
    }

    /** @noinspection ConstantConditions*/
    @Override
    public void onActivityPaused(Activity activity) {
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-desklyric", "onActivityPaused-------" + activity);
        }
        paused = true;

        if (delayedHideRunnable != null) {
            handler.removeCallbacks(delayedHideRunnable);
        }
        // Gifts arriving from now on stay queued until a resume.
        currentActivity = null;
        UserPrefs.setKey87Enabled(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
                                      @Override
                                      public void run() {
                                          SettingPreferences.getInstance().setInt(AppDelegate.FOREGROUND_STATE, 0);
                                      }
                                  }
        );

        // Stored so that a resume within 1000 ms can remove it.
        handler.postDelayed(delayedHideRunnable = new Runnable() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void run() {
                // A resume in between clears paused, and a second check after the app has gone to
                // background finds inForeground false, so each background switch runs this block
                // once.
                if (inForeground && paused) {
                    inForeground = false;
                    if (deskLyricEnabled) {
                        UserPrefs.setKey40Enabled(inForeground);

                        // ForegroundEvent(true) is posted only when deskLyricEnabled is set and
                        // the restore window is closed.
                        if (!restoringState) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Read when the post runs, 500 ms later: no event while key64
                                    // is 2 and key86 is set.
                                    if (!(UserPrefs.getKey64Value() == 2
                                            && UserPrefs.isKey86Enabled())) {
                                        EventBus.getDefault().post(new ForegroundEvent(true));
                                    }
                                }
                            }, 500);

                        } else {
                            if (DebugLog.isLoggable()) {
                                DebugLog.log("快速恢复，忽略此次状态");
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.debug("xhc", "快速恢复，忽略此次状态");
                            }
                        }

                    }

                    // Everything from here on runs whether or not deskLyricEnabled is set.
                    PlaybackServiceUtil.showDeskLyric();
                    PlaybackServiceUtil.onUiBackground();
                    PlaybackServiceUtil.notifyUiBackground();
                    if (PlaybackServiceUtil.getKuqunLiveStatus()) {
                        //语音直播流播放
                        NotificationHelper.getInstance().show(KGMsgNotifBuilder.class,
                                MsgNotifyClickHandler.class,
                                1002,
                                "语音直播中",
                                KuqunUtils.replaceKuqunName("点击返回酷群"), "", null);
                    }
                    PlaybackStatistics.report(4);
                    if (PlaybackServiceUtil.isPlaying()) {
                        if(!DisplayUtils.isDisplayRestricted(KGCommonApplication.getContext())){
                            PerfMonitor.getInstance().recordScene(10);
                        }
                        PlaybackStatistics.reportPlaying();
                    }

                    // When the display is restricted, neither the perf backend flag nor
                    // onBackground is set.
                    if(!DisplayUtils.isDisplayRestricted(KGCommonApplication.getContext())){
                        PerfMonitor.getInstance().setBackend(true);
                        AppContextHolder.getInstance().onBackground();
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.debug("hch-desklyric", "fapp is on background and  showDeskLyric ");
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-desklyric", "onActivityStopped-------");
        }
        --activityStartCount;
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only then does the
        // session end.
        if (getActivityCount() <= 0) {
            UsageTimeTracker.getInstance().endSession();
            if (UserPrefs.isKey86Enabled()
                    || PlaybackServiceUtil.isKuqunPlaying()
                    ) {
                UsageTimeTracker.getInstance().stopLiveTiming();
            }
        }

        // Runs on every stop, not only on the last one.
        KtvForegroundHelper.getInstance(KGCommonApplication.getContext()).setForeground(false);
    }

    public int getActivityCount() {
        // Started minus stopped activities; separate from the paused-based foreground state.
        return activityStartCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // endregion
}
