/*
 * Shared base for splash screens. It holds the loaded splash ad and a fallback ad, tracks load,
 * skip, show and gesture flags, and hands the ad to AdUnifiedJumper from handleTouchEvent, showAd
 * or forceShowAd. Subclasses supply isOnSplashScreen, onSplashShown and onSplashEnd; onSplashShown
 * is queued after a successful show, and onSplashEnd is queued by postFinishTask. The class also
 * builds APM reports from the ads' tracker and controller data, updates stored show records, and
 * queues statistics events. reset returns the per-splash state to its defaults and clears the
 * GdtSplashApmSender singleton.
 */
package com.zaltatro.android.app.boot.splash;

import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.adjump.BiDataQueue;
import com.zaltatro.android.adjump.ClickEventRecorder;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.splash.SplashLaunchInfo;
import com.zaltatro.android.app.splash.foresplash.ForeSplashManager;
import com.zaltatro.android.splash.data.SplashAdController;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.record.SplashShowRecord;
import com.zaltatro.android.splash.record.SplashShowRecordStore;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.qq.e.comm.constants.LoadAdParams;

public abstract class SplashAdBase {
    private final String logTag = getClass().getSimpleName();
    public boolean forceShow;                 // 是否强制展示
    protected ApmRecord apmParam;             // 性能监测数据
    /**
     * Sent as the ad_ind value of show reports; it stays -1 until a caller sets it.
     */
    public int adPosition = -1;
    public int adSlot = -1;
    public boolean warmed;
    public boolean preloaded;
    public boolean cached;
    /**
     * Static and nullable. doShowAd sets it to whether this object is a ForeSplashManager only
     * around the AdUnifiedJumper call and nulls it afterwards, so it is non-null only while that
     * call runs.
     */
    public static Boolean sForegroundSplash; // 是否是前景闪屏
    protected SplashAd splashAd = null;
    /**
     * reportSplashApm and the non-cold-start branch of reportShowApm read the source name, splash
     * type, pd type and usability from this ad, not from splashAd; completeAd and applySkip mark
     * it together with splashAd.
     */
    protected SplashAd fallbackSplashAd = null;

    protected boolean adLoaded = false;
    protected boolean adCompleted = false;
    protected boolean skipEnabled = false;

    /**
     * Latched by the first doShowAd call, so each splash opens its ad at most once until reset
     * clears the flag, even when the jump fails.
     */
    protected boolean showing = false;
    /**
     * Set when handleTouchEvent sees a touch that went down after startUptimeMillis; from then on
     * every touch is passed through.
     */
    protected boolean gestureDone = false;

    /** The user touched the main screen since it started. */
    public boolean userInteracted;

    /** Set when the volume keys are pressed while the splash shows. */
    public boolean volumeKeyPressed = false;

    /**
     * 0 means unset; on a non-cold start reportShowApm replaces 0 with 4 when the fallback ad is
     * valid but not usable.
     */
    protected int fsCode = 0;

    /**
     * Compared against the raw screen coordinates of touch events.
     */
    protected Rect skipArea;

    /**
     * Stamped by markStartTime; 0 means unset, and handleTouchEvent then treats every touch as
     * part of the splash.
     */
    protected long startUptimeMillis;

    /**
     * Duration sent with both show reports; this class only reads it.
     */
    protected long showElapsed;

    /**
     * Source name that reportSplashApm sends when the fallback ad has no tracker provider.
     */
    private final String sourceTag = "unknow";

    /**
     * Once true, reportShowApm returns without reporting; only setApmReported changes it, and
     * reset leaves it as is.
     */
    private boolean apmReported = false;

    /**
     * Duration that reportSplashApm sends with its report.
     */
    private long apmDuration = 0;

    /**
     * Wraps onSplashEnd so that postFinishTask can queue it on the background executor.
     */
    private class FinishTask implements Runnable {

        @Override
        public void run() {
            onSplashEnd();
        }

    }

    /**
     * 设置APM相关上报参数
     *
     * @param param 性能检测模块参数
     */
    public void setApmParam(ApmRecord param) {
        this.apmParam = param;
    }

    public void setFsCode(int code) {
        this.fsCode = code;
    }

    /**
     * 设置闪屏统计数据中的耗时毫秒数
     *
     * @param duration 耗时毫秒数
     */
    public void setApmDuration(long duration) {
        this.apmDuration = duration;
    }

    /**
     * reportSplashApm counts a cold start as success; reportShowApm sends it as para "1" versus
     * "2" and adds the failure report only on non-cold starts.
     */
    private boolean coldStart = false;

    /**
     * Clears the per-splash state so the object can serve another splash. forceShow, adPosition,
     * skipArea, startUptimeMillis, showElapsed, apmDuration, apmReported and the interaction flags
     * keep their values.
     */
    public void reset() {
        splashAd = null;
        fallbackSplashAd = null;
        adLoaded = false;
        adCompleted = false;
        skipEnabled = false;
        showing = false;
        gestureDone = false;
        coldStart = false;
        fsCode = 0;
        apmParam = null;
        GdtSplashApmSender.reset();
    }

    public void setSplashAd(SplashAd splashAd) {
        this.splashAd = splashAd;
    }


    public SplashAd getSplashAd() {
        return splashAd;
    }

    public void setApmReported(boolean apmReported) {
        this.apmReported = apmReported;
    }

    public void setFallbackSplashAd(SplashAd splashAd) {
        fallbackSplashAd = splashAd;
    }

    public SplashAd getFallbackSplashAd() {
        return fallbackSplashAd;
    }

    public void setAdLoaded(boolean loaded) {
        adLoaded = loaded;
    }

    /**
     * Marks both ads as recently skipped, which cacheSplashAd then copies into the stored show
     * record.
     */
    public void completeAd() {
        adCompleted = true;
        if (splashAd != null)
            splashAd.setRecentHaveSkip(true);
        if (fallbackSplashAd != null)
            fallbackSplashAd.setRecentHaveSkip(true);
    }

    /**
     * 用于手动设置跳过
     */
    public void requestSkip() {
        applySkip(true);
    }

    /**
     * Every call flags both ads as recently clicked; only a true argument also lets showAd open
     * the ad.
     */
    public void applySkip(boolean userDoSkil) {
        if (userDoSkil) {
            skipEnabled = true;
        }
        if (splashAd != null)
            splashAd.setRecentHaveClick(true);
        if (fallbackSplashAd != null)
            fallbackSplashAd.setRecentHaveClick(true);
    }

    /**
     * 处理闪屏上的触摸事件，点在跳过区域之外时尝试展示广告
     *
     * @return true 表示事件已被消费
     */
    public boolean handleTouchEvent(MotionEvent event, MediaActivity activity) {
        boolean skipEvent = false;
        // Once a touch that began after the start stamp has been seen, every later event is passed
        // through.
        if (gestureDone) {
            return false;
        }
        // A touch belongs to the splash only if no start time is stamped or the touch went down
        // before startUptimeMillis. Such a touch is consumed, and it opens the ad unless its raw
        // point lies in skipArea. Example: start 5000 ms and down 4800 ms inside skipArea gives
        // consumed with no ad; down 5200 ms sets gestureDone and returns false.
        if (startUptimeMillis == 0 || event.getDownTime() < startUptimeMillis) {
            if (skipArea != null
                    && skipArea.contains((int) event.getRawX(), (int) event.getRawY())) {
                skipEvent = true;
            }
            DebugLog.d(logTag, "getDownTime = " + event.getDownTime() + ", uptimeMillis = "
                    + startUptimeMillis
                    + ", isSkipEvent = " + skipEvent);
            if (!skipEvent) {
                doShowAd(activity, splashAd);
            }
            return true;
        }
        gestureDone = true;
        return false;
    }

    public void setSkipArea(Rect rect) {
        skipArea = rect;
    }

    public boolean showAd(MediaActivity activity) {
        if (skipEnabled) {
            return doShowAd(activity, splashAd);
        }
        return false;
    }

    public boolean forceShowAd(MediaActivity activity) {
        return doShowAd(activity, splashAd);
    }

    private boolean doShowAd(MediaActivity activity, SplashAd ad) {
        if (showing) {
            return false;
        }
        showing = true;
        // showing is already set here, so a call that fails these checks also blocks later calls
        // until reset.
        if (activity != null && ad != null && adLoaded) {
            sForegroundSplash = isForegroundSplash();
            boolean isShown = AdUnifiedJumper.enterFromSplash(activity, ad);
            sForegroundSplash = null;
            afterShowAd(isShown);
            return isShown;
        }
        return false;
    }


    private boolean isForegroundSplash() {
        return this instanceof ForeSplashManager;
    }

    private void afterShowAd(boolean isShowed) {
        if (!isShowed) {
            return;
        }
        // Only a successful jump queues onSplashShown, and it is queued on the background
        // executor.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onSplashShown();
            }
        });
    }

    /** The request parameters of an ad-network splash: the signed-in user's. */
    public LoadAdParams getLoadAdParams() {
        return SplashUtils.buildAdParams();
    }

    public void setColdStart(boolean isColdStart) {
        this.coldStart = isColdStart;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    /**
     * Its answer sets para1 in the show reports, state_1 in reportSplashApm, and whether the
     * device-info events are sent.
     */
    public abstract boolean isOnSplashScreen();

    public abstract void onSplashShown();

    public abstract void onSplashEnd();

    public void markStartTime() {
        // Uses uptimeMillis because handleTouchEvent compares this value with
        // MotionEvent.getDownTime, which uses the same clock.
        startUptimeMillis = SystemClock.uptimeMillis();
    }

    public void postFinishTask() {
        BackgroundExecutor.getInstance().execute(new FinishTask());
    }

    public void notifyAdAction(int action) {
        // splashAd must be set. The action is stored as the controller's state before the
        // controller is ended and reported.
        splashAd.getApmData().setState(action);
        splashAd.getApmData().end();
        splashAd.getApmData().report();
    }

    protected void reportSplashApm() {
        ApmDataEnum key = ApmDataEnum.APM_PROGRAMMATIC_SPLASH;
        // 声明采集开始时间信息
        ApmReporter2.getInstance().recordTimePoint(key, 0L);
        boolean isSuc;
        if (coldStart) {
            isSuc = true;
        } else {
            ApmRecord recrod = apmParam;
            isSuc = false;
            // Without an ApmRecord the failure fields fall back to fixed values and the local
            // fsCode.
            String env = recrod == null ? "E4" : recrod.getTeCode();
            String position = recrod == null ? "01" : ("" + recrod.getPosition());
            String param = recrod == null ? "" + fsCode : recrod.getFsCode();
            ApmReporter2.getInstance().putString(key, "te", env);
            ApmReporter2.getInstance().putString(key, "position", position);
            ApmReporter2.getInstance().putString(key, "fs", param);
        }
        // The source, splash type and pd type fields all describe fallbackSplashAd.
        String para = getAdSourceName(fallbackSplashAd);
        ApmReporter2.getInstance().putString(key, "para", para);
        String sapStr = UserPrefs.hasVipOrTrial() ? "1" : "0";
        ApmReporter2.getInstance().putString(key, "sap", sapStr);
        String para1 = "" + getSplashType(fallbackSplashAd);
        ApmReporter2.getInstance().putString(key, "para1", para1);
        String state1 = isOnSplashScreen() ? "0" : "1";
        ApmReporter2.getInstance().putString(key, "state_1", state1);
        String state2 = "" + getPdType(fallbackSplashAd);
        ApmReporter2.getInstance().putString(key, "state_2", state2);
        ApmReporter2.getInstance().putFlag(key, isSuc);
        ApmReporter2.getInstance().recordDuration(key, apmDuration);
        reportApm(key);
    }

    /**
     * Returns 1 for a null or empty splash ad, 2 for an ad from cache, and 3 otherwise.
     */
    private int getSplashType(SplashAd splashAd) {
        if (!hasValidAd(splashAd)) {
            return 1;
        } else if (splashAd.isFromCache())
            return 2;
        else {
            return 3;
        }
    }

    /**
     * Returns 0 when the tracker has no vendorId, 1 for "pd", 2 for "pdb" (case ignored), and 3
     * for any other vendorId or when there is no valid ad or tracker.
     */
    private int getPdType(SplashAd splashAd) {
        if (hasAdInfo(splashAd)) {
            if (hasPdType(splashAd)) {
                if (splashAd.getTracker().vendorId.equalsIgnoreCase("pd"))
                    return 1;
                else if (splashAd.getTracker().vendorId.equalsIgnoreCase("pdb")) {
                    return 2;
                }
                return 3;
            }
            return 0;
        } else
            return 3;
    }

    private String getAdSourceName(SplashAd splashAd) {
        if (hasSourceName(splashAd)) {
            return splashAd.getTracker().provider;
        } else
            return sourceTag;
    }

    private boolean hasPdType(SplashAd splashAd) {
        return hasAdInfo(splashAd) && !TextUtils.isEmpty(splashAd.getTracker().vendorId);
    }

    private boolean hasSourceName(SplashAd splashAd) {
        return hasAdInfo(splashAd) && !TextUtils.isEmpty(splashAd.getTracker().provider);
    }

    /**
     * A valid ad is non-null and not an empty splash; the pd and source-name helpers also need its
     * tracker.
     */
    private boolean hasAdInfo(SplashAd splashAd) {
        return hasValidAd(splashAd) && splashAd.getTracker() != null;
    }

    /**
     * 闪屏展示性能统计上报
     */
    public void reportShowApm() {
        if (splashAd == null || apmReported) {
            return;
        }
        // An ad that is not loaded and is not an empty splash gets state 107 on its controller
        // before hasError is read.
        if (!adLoaded && !splashAd.isEmptySplash()) {
            splashAd.getApmData().setState(107);
        }
        SplashAdController analyseData = splashAd.getApmData();
        boolean hasError = analyseData.hasError();
        // 声明采集开始时间信息
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_SHOW_SPLASH, 0L);
        // Failure fields are added only when the controller reports an error, and the success flag
        // is its inverse.
        if (hasError) {
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "te",
                    analyseData.hasError() ? "E4" : "E5");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "position",
                    analyseData.getPosition());
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "fs",
                    analyseData.getFsCode());
        }
        String para = isOnSplashScreen() ? "1" : "2";
        String para2 = "" + adPosition;
        String sapStr = UserPrefs.hasVipOrTrial() ? "1" : "0";
        String paramStr = coldStart ? "1" : "2";
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "para1", para);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "ad_ind", para2);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "sap", sapStr);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "para", paramStr);
        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_SHOW_SPLASH, !hasError);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_SHOW_SPLASH, showElapsed);
        reportApm(ApmDataEnum.APM_SHOW_SPLASH);

        // The device-info event goes out only for a cold start on the splash screen, with the
        // success flag and launch info.
        if (coldStart && isOnSplashScreen()) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceEvent.SPLASH_DEVICE_INFO)
                    .setSvar1("" + DisplayUtils.getDeviceInfo(KGCommonApplication.getContext()))
                    .setSvar2(Build.CPU_ABI.toLowerCase())
                    .setIvar1("" + !hasError)
                    .setIvarr2("" + SplashLaunchInfo.getInstance().getStartType())
                    .setIvar3("" + SplashLaunchInfo.getInstance().getStartStage())
                    .setIvar4(SplashLaunchInfo.getInstance().toString()));
        }

        // A non-cold start whose fallback ad is null or fails isAdjust2Null sends a second
        // APM_SHOW_SPLASH report, marked as failed, after the one above. Example: with a valid
        // fallback ad and fsCode still 0, fs is sent as "4"; with a null fallback, fs keeps the
        // current value.
        if (!coldStart && !isAdUsable(fallbackSplashAd)) {
            // 非冷启
            if (hasValidAd(fallbackSplashAd) && fsCode == 0) {
                fsCode = 4;
            }
            // 声明采集开始时间信息
            ApmReporter2.getInstance()
                    .recordTimePoint(ApmDataEnum.APM_SHOW_SPLASH, 0L);
            ApmReporter2.getInstance()
                    .putString(ApmDataEnum.APM_SHOW_SPLASH, "te", "E4");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "position",
                    "01");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "fs",
                    String.valueOf(fsCode));
            if (hasValidAd(fallbackSplashAd)) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH,
                        "ad_ind", "" + adPosition);
            }
            ApmReporter2.getInstance()
                    .putString(ApmDataEnum.APM_SHOW_SPLASH, "para1", isOnSplashScreen() ? "1" : "2");
            ApmReporter2.getInstance()
                    .putString(ApmDataEnum.APM_SHOW_SPLASH, "para", "1");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_SHOW_SPLASH, "sap",
                    UserPrefs.hasVipOrTrial() ? "1" : "0");
            ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_SHOW_SPLASH, false);
            ApmReporter2.getInstance()
                    .recordDuration(ApmDataEnum.APM_SHOW_SPLASH, showElapsed);
            reportApm(ApmDataEnum.APM_SHOW_SPLASH);

            if (isOnSplashScreen()) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceEvent.SPLASH_DEVICE_INFO)
                        .setSvar1("" + DisplayUtils.getDeviceInfo(KGCommonApplication.getContext()))
                        .setSvar2(Build.CPU_ABI.toLowerCase())
                        .setIvar1("false")
                        .setIvarr2("" + SplashLaunchInfo.getInstance().getStartType())
                        .setIvar3("" + SplashLaunchInfo.getInstance().getStartStage())
                        .setIvar4(SplashLaunchInfo.getInstance().toString()));
            }
        }
    }

    /**
     * Usable means non-null with isAdjust2Null returning true.
     */
    private boolean isAdUsable(SplashAd ad) {
        return ad != null && ad.isAdjust2Null();
    }

    private boolean hasValidAd(SplashAd splashAd) {
        return splashAd != null && !splashAd.isEmptySplash();
    }

    private void reportApm(final ApmDataEnum key) {
        // The key's collected values are committed only when startRecord runs inside the Runnable
        // given to IpcHelper.execute.
        IpcHelper.execute("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().startRecord(key);
            }
        });
    }

    protected void cacheSplashAd(SplashAd splashAd) {
        // Only ads with a positive id that are not widgets are recorded.
        if (splashAd != null && splashAd.getId() > 0 && !splashAd.isWidget()) {
            SplashShowRecord splashAdCache = SplashShowRecordStore.find(splashAd.getId());
            // An existing record gets one more show and the recent display, click and skip fields
            // from the ad; otherwise the ad itself is saved as a new record.
            if (splashAdCache != null) {
                splashAdCache.showCount = splashAdCache.showCount + 1;
                splashAdCache.recentHaveClick = splashAd.isRecentHaveClick();
                splashAdCache.recentHaveSkip = splashAd.isRecentHaveSkip();
                splashAdCache.recentDisplayDuration = splashAd.getRecentDisplayDuration();
                // getDuration is multiplied by 1000 to store milliseconds, so a duration of 5 is
                // stored as 5000.
                splashAdCache.durationMillis = splashAd.getDuration() * 1000;
                splashAdCache.recentDisplayTs = splashAd.getRecentDisplayTs();
                splashAdCache.recentDisplayTime = SplashUtils.formatTime(splashAd.getRecentDisplayTs());
                splashAdCache.redirect = splashAd.getRedirect();
                splashAdCache.unifiedUrl = splashAd.getUnifiedUrl();
                SplashShowRecordStore.save(splashAdCache);
            } else {
                SplashShowRecordStore.save(splashAd);
            }
            // commit runs after either save.
            SplashShowRecordStore.commit();
        }
    }

    public void reportStatistic(String svar1, StatisticsItem key, int svar4, String svar2) {
        if (!PrivacyUtil.isPrivacyNotAgreed()) {
            return;
        }
        // The event is queued on BiDataQueue, with the click position, device model, OS version
        // and screen size added to the caller's values.
        BiDataQueue.getInstance().addBiData(new StatisticsEvent(KGApplication.getContext(), key)
                .setSvar1(svar1)
                .setSvar2(svar2)
                .setIvarr2(svar4 + "")
                .setIvar3(ClickEventRecorder.getInstance().getClickPosition())
                .setIvar4(DisplayUtils.getDeviceModel())
                .setIvar5(DisplayUtils.getOsVersion())
                .setIvar6(ClickEventRecorder.getInstance().getScreenSize()));
    }

    /** Reports the ids of the ads that a splash query returned. */
    public void traceAdIds(String adIds, StatisticsItem key, int svar4, String svar2) {
        // adIds is passed on as svar1.
        reportStatistic(adIds, key, svar4, svar2);
    }

    public void reportStatisticAbs(StatisticsItem key, String svar1, String svar2, String svar3
            , String idx1, String svar4
            , int svar5) {
        if (!PrivacyUtil.isPrivacyNotAgreed()) {
            return;
        }
        // Like reportStatistic, but svar3 and svar5 go into the Abs fields and svar4 is passed as
        // a string.
        BiDataQueue.getInstance().addBiData(new StatisticsEvent(KGApplication.getContext(), key)
                .setSvar1(svar1)
                .setSvar2(svar2)
                .setAbsSvar3(svar3)
                .setIvar1(idx1)
                .setIvarr2(svar4)
                .setIvar3(ClickEventRecorder.getInstance().getClickPosition())
                .setIvar4(DisplayUtils.getDeviceModel())
                .setIvar5(DisplayUtils.getOsVersion())
                .setIvar6(ClickEventRecorder.getInstance().getScreenSize())
                .setAbsSvar5(svar5 + ""));
    }

}
