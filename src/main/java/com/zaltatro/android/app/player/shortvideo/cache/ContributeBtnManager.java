/*
 * Singleton that decides when the contribute-button guide appears and tracks whether it is on
 * screen. startMvTimer starts a one-second counter, and from the 15th tick on the counter calls
 * showGuide. showGuide checks the report-side permission, the long-audio setting, the lyric state
 * and the showing flag, then stops the counter, stamps the show time and posts a GuideEvent. A
 * 7-second timer, or an earlier hideGuide call, clears guideShowing and posts another GuideEvent.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.config.ShortVideoConfig;
import com.zaltatro.android.app.player.shortvideo.event.GuideEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 对贡献按钮引导显示时机及引导显示状态进行统一管理
 */
public class ContributeBtnManager {
    private static final String TAG = "ContributeBtnManager";
    /**
     * Double-checked locking in getInstance relies on this field being volatile so no thread sees
     * a half-built instance.
     */
    private static volatile ContributeBtnManager instance;
    private volatile boolean guideShowing;
    private boolean contributeEnabled;
    private boolean guideEnabled;
    /**
     * Volatile because it is written through setTimerCancelled while interval ticks read it on
     * another thread; a true value makes each tick return without counting.
     */
    private volatile boolean timerCancelled;
    private Subscription guideSubscription;
    private Subscription timerSubscription;
    private boolean guideShown;
    private boolean mvEnabled;
    /**
     * Seconds counted by the current timer run; each startMvTimer call puts it back to 0.
     */
    private int mvShowSeconds = 0;

    private ContributeBtnManager() {
        // Both flags are read only once, here, so later changes to the settings they come from do
        // not reach this instance.
        contributeEnabled = com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager.isContributeEntryEnabled();
        guideEnabled = ShortVideoConfig.isShowContributeGuide();
    }

    public static ContributeBtnManager getInstance() {
        if (instance == null) {
            synchronized (ContributeBtnManager.class) {
                if (instance == null) {
                    instance = new ContributeBtnManager();
                }
            }
        }
        return instance;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public boolean isContributeEnabled() {
        return contributeEnabled;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public void setTimerCancelled(boolean timerCancelled) {
        this.timerCancelled = timerCancelled;
    }

    /**
     * Each call resets the count and clears the cancel flag, so the 15-second wait starts over
     * rather than resuming.
     */
    public synchronized void startMvTimer() {
        mvShowSeconds = 0;
        timerCancelled = false;
        if (com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager.canShowContributeGuide()) {
            DebugLog.log(TAG, "startMvTimer  run true");
            // Dropping the old subscription first keeps two counters from ticking into the same
            // mvShowSeconds.
            if (timerSubscription != null)
                timerSubscription.unsubscribe();
            // Observable.interval without a scheduler emits on RxJava's computation scheduler, so
            // call runs off the main thread; showGuide being synchronized orders it against
            // hideGuide.
            timerSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (timerCancelled) return;
                    mvShowSeconds++;
                    DebugLog.log(TAG, "startMvTimer  showMvTime = " + mvShowSeconds);
                    // Because the test is >=, an early return in showGuide at tick 15 is retried
                    // on tick 16 and every later tick. For example, long audio off at 15 s and
                    // switched on at 18 s shows the guide on tick 18.
                    if (mvShowSeconds >= 15) {
                        showGuide();
                    }
                }
            });
        } else {
            DebugLog.log(TAG, "startMvTimer  run false");
            // When the guide is not allowed, a counter left from an earlier call is stopped and
            // nulled, which also makes showGuide ignore ticks already in flight.
            if (timerSubscription != null) {
                timerSubscription.unsubscribe();
                timerSubscription = null;
            }
        }
    }

    /**
     * 引导是否已经显示
     */
    public boolean isGuideShowing() {
        return guideShowing;
    }

    public boolean isMvEnabled() {
        return mvEnabled;
    }

    private boolean isLyricMissing() {
        LyricData lyricData = LyricManager.getInstance().getLyricData();
        // Fewer than two lines counts as missing, so a lyric with one line or a null line array
        // gives true.
        boolean lyricMissing = lyricData == null || lyricData.getLines() == null || lyricData.getLines().length <= 1;
        return lyricMissing;
    }

    /**
     * 显示引导
     */
    private synchronized void showGuide() {
        if (com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager.canShowContributeGuide()) {
            // The counter was already stopped, so a late tick must not show the guide.
            if (timerSubscription == null) {
                return;
            }
            if (!PlayerSettings.isLongAudioEnabled()) {
                return;
            }
            // Returns only when lyrics exist and the lyric-tips preference is set; with missing
            // lyrics the guide goes ahead whatever that preference says.
            if (!isLyricMissing() && SettingPreferences.getInstance().isKgShortVideoLyricNeedShowTips()) {
                return;
            }
            if (guideShowing) {
                if (DebugLog.debugEnabled)
                    DebugLog.log(TAG, "already show");
                return;
            }
            //显示引导
            if (DebugLog.debugEnabled)
                DebugLog.log(TAG, "showGuide");
            // Stopping and nulling the counter ends the count, so the guide shows at most once per
            // startMvTimer run.
            if (timerSubscription != null) {
                timerSubscription.unsubscribe();
                timerSubscription = null;
            }
            SettingPreferences.getInstance().setSvContributePromptLastShowTime(System.currentTimeMillis());
            guideShowing = true;
            // Show and hide both post GuideEvent(0), so listeners tell them apart by reading
            // isGuideShowing, which is already true at this point.
            EventBus.getDefault().post(new GuideEvent(0));
            RxUtils.unsubscribeAll(guideSubscription);
            // observeOn moves the auto-hide onto the main thread. After 7 seconds it clears
            // guideShowing without touching the counter, which is already null.
            guideSubscription = Observable.timer(7000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    if (DebugLog.debugEnabled)
                        DebugLog.log(TAG, "7000ms after hide guide");
                    guideShowing = false;
                    //隐藏引导
                    EventBus.getDefault().post(new GuideEvent(0));
                }
            });
        }
    }

    /**
     * 隐藏引导
     */
    public synchronized void hideGuide() {
        // With the guide switched off in config, only debug mode lets a hide proceed; otherwise
        // the counter and flags are left as they are.
        if (!guideEnabled && !DebugLog.isDebugMode()) {
            if (DebugLog.debugEnabled)
                DebugLog.log(TAG, "hideGuide isShowContributeGuide false");
            return;
        }
        if (DebugLog.debugEnabled)
            DebugLog.log(TAG, "hide guide");
        // Stopping the counter here means no later tick can show the guide until startMvTimer runs
        // again.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
        RxUtils.unsubscribeAll(guideSubscription);
        guideShowing = false;
        EventBus.getDefault().post(new GuideEvent(0));
    }
}
