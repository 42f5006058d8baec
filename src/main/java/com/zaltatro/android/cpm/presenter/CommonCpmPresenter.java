/*
 * Fetches a promotional popup ad and shows it over the main page, up to a configured number of
 * shows per day. showDialog first checks the daily count, the user's popup setting and whether
 * another dialog is up, all on an io thread. It then queries the ad service synchronously in
 * queryAd. Back on the main thread it builds an AdDialog for the first returned ad, loads its
 * image or video, and shows it from the onShow callback only when the host is on the main page
 * tab. The count is kept in a file-backed KeyValueStore under a date-suffixed key and is raised
 * off the main thread when the dialog reports a show. The failure branches set POP_AD_SHOWING to
 * false and report through CpmFailReporter; resumeShow retries a loaded but unshown dialog, and
 * onDestroy tears everything down.
 */
package com.zaltatro.android.cpm.presenter;

import http.ApiResponse;

import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.cpm.AdDialog;
import com.zaltatro.android.cpm.CpmFailReporter;
import com.zaltatro.android.cpm.data.AdPositions;
import com.zaltatro.android.cpm.model.MobileWindowResult;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.StateKeys;
import com.zaltatro.common.utils.StateStore;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommonCpmPresenter {

    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile CommonCpmPresenter instance;

    /**
     * Held weakly because the singleton outlives the pages that call it, so each use rechecks both
     * get() and isAlive().
     */
    private WeakReference<AbsFrameworkFragment> fragment;

    /**
     * The one dialog being prepared or shown. dismissDialog sets it to null from several
     * callbacks, so later reads must null-check it.
     */
    private AdDialog dialog;

    private final String logTag = "FXCommonCPMPresenter";

    /**
     * The date is read when the instance is built and checked again before each show and count, so
     * a new day switches to that day's key.
     */
    private String shownTimesKey = "key_fx_shown_times_today" + DateUtils2.getDateString();
    /**
     * Count for the day in shownTimesKey. It is loaded in the constructor, raised on the
     * background executor, and compared with maxTimesPerDay in both the filter and queryAd.
     */
    private int shownTimes;
    /**
     * Read once at construction, so later config changes do not reach the singleton; a value of 0
     * or less blocks every query, since both checks require shownTimes < maxTimesPerDay.
     */
    private int maxTimesPerDay;
    /**
     * The pending query pipeline; showDialog unsubscribes the old one before starting another, so
     * only the newest request can deliver a dialog.
     */
    private Subscription subscription;

    private KeyValueStore cache;

    /**
     * Set once any dialog reports onShow; until then resumeShow does nothing.
     */
    private boolean adLoaded = false;

    private CommonCpmPresenter(AbsFrameworkFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
        cache = KeyValueStore.open(new File(KGCommonApplication.getContext().getFilesDir(), "fx_cpm"), 1000000L, 5);
        // An absent entry means nothing has been shown yet today; a value that does not parse is
        // logged and treated as zero.
        String s = cache.get(shownTimesKey);
        try {
            shownTimes = s == null ? 0 : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            DebugLog.logException(e);
            shownTimes = 0;
        }
        maxTimesPerDay = MiniConfigManager.getInstance().getInt(AppConstants.FX_CPM_MAX_SHOW_TIMES);
    }

    /**
     * Double-checked locking on the volatile field creates one instance per process. A later
     * caller's fragment replaces the kept one once that one is gone or no longer alive.
     */
    public static CommonCpmPresenter getInstance(AbsFrameworkFragment fragment) {
        if (instance == null) {
            synchronized (CommonCpmPresenter.class) {
                if (instance == null)
                    instance = new CommonCpmPresenter(fragment);
            }
        }
        // A different live fragment passed later is ignored while the first one is still alive; it
        // is adopted only after the first is collected or stops being alive.
        if (instance.fragment.get() == null || !instance.fragment.get().isAlive())
            instance.fragment = new WeakReference<>(fragment);
        return instance;
    }

    // Switches to the current day's key and restarts the count when the date has changed.
    private synchronized void refreshDay() {
        // When the date string differs, the count restarts at 0 under the new key; the previous
        // day's entry stays in the store untouched.
        String key = "key_fx_shown_times_today" + DateUtils2.getDateString();
        if (!key.equals(shownTimesKey)) {
            shownTimesKey = key;
            shownTimes = 0;
        }
    }

    /**
     * Forwards to the current dialog and does nothing when none exists.
     */
    public void pause() {
        if (dialog != null)
            dialog.pause();
    }

    /**
     * Runs on the io thread through the map step and blocks on the network call. It is
     * synchronized with refreshDay so the count and key are read consistently. It returns null
     * when the cap is reached or when no payload arrives.
     */
    private synchronized MobileWindowResult queryAd() {
        // Checked again here because the count may have changed between the filter and this call.
        if (shownTimes < maxTimesPerDay) {
            // Starts the APM timing for the query; reportQueryResult ends and reports it.
            ApmReporter2.getInstance().markStart(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, System.currentTimeMillis());
            c.Response result = null;
            ApmRecord stat = null;
            Integer[] oldIds = AdPositions.getIds();
            // For example, ids [3, 5, 3] are sent as [3, 5].
            List<Integer> newIds = distinctIds(oldIds);
            try {
                AdService service = new AdService();
                // A synchronous request. On IOException, result stays null, so the success check
                // below fails and the error stat built in the catch is kept.
                result = service.requestMobileWindow(newIds).execute();
                stat = NetworkUtils.buildResponseStat(result);
            } catch (IOException e) {
                DebugLog.logException(e);
                stat = NetworkUtils.buildErrorStat(e);
            }

            MobileWindowResult adInfo = null;
            // On success the payload is cast to the ad result. Otherwise an error body with a
            // positive code replaces the stat, so code 40 is reported as "40".
            if (AdService.isSuccess(result)) {
                adInfo = (MobileWindowResult) AdService.getPayload(result);
                DebugLog.log("MobileWindowResult", "" + adInfo);
            } else if (AdService.getResponseBody(result) != null) {
                CommonAdResponse error = (CommonAdResponse) AdService.getResponseBody(result);
                if (error.getErrorCode() > 0) {
                    stat = AdService.buildFailStat(error.getErrorCode() + "", 1);
                }
            }
            // Query success is reported and the trace event is sent on every completed request,
            // whether or not an ad came back.
            reportQueryResult(AdService.isSuccess(result), stat);
            EasyTraceTask easyTraceTask = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.POP_AD_QUERY);
            StatisticsReporter.report(easyTraceTask);
            return adInfo;
        }
        return null;
    }

    // Drops duplicate ids while keeping their order.
    private List<Integer> distinctIds(Integer[] oldIds) {
        // Null passes through as null and an empty array gives an empty list.
        if (oldIds == null)
            return null;
        List<Integer> newIds = new ArrayList<>();
        for (Integer mOld : oldIds) {
            if (!newIds.contains(mOld))
                newIds.add(mOld);
        }
        return newIds;
    }

    private void reportQueryResult(boolean success, ApmRecord stat) {
        // On failure, fields from the stat are attached, with fixed fallback values when no stat
        // was built.
        if (!success) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, "te",
                    stat != null ? stat.getTe() : "E4");
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, "position", "01");
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL,
                    "fs",
                    stat != null ? stat.getFs() :
                            String.valueOf(2002));
        }
        ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, success);
        ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, System.currentTimeMillis());
        // The finished record is reported through IpcHelper.post, not run inline on this thread.
        IpcHelper.post("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().report(ApmDataEnum.APM_POP_AD_QUERY_PROTOCOL, -2L);
            }
        });
    }

    public void showDialog() {
        // Runs before the count is captured below, so the first call on a new day starts from
        // zero.
        refreshDay();
        if (DebugLog.enabled)
            DebugLog.log(logTag, "showDialog.start:" + shownTimes + "|" + maxTimesPerDay);
        if (fragment.get() == null || !fragment.get().isAlive()) {
            if (DebugLog.enabled)
                DebugLog.log(logTag, "fragment.isAlive false");
            return;
        }
        if (subscription != null)
            subscription.unsubscribe();
        // Observable.just captures the count as it is now; the filter then runs on the io thread.
        subscription = Observable.just(shownTimes)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        // Passes only under the cap, with popups not suppressed and no other
                        // dialog up. Each rejection clears POP_AD_SHOWING so the flag is not left
                        // set.
                        if (integer < maxTimesPerDay && !UserPrefs.isPopupSuppressed()) {
                            if (hasDialogShowing()) {
                                if (DebugLog.enabled)
                                    DebugLog.log(logTag, "have dialog show");
                                StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                CpmFailReporter.getInstance().dialogConflict().report();
                                return false;
                            } else {
                                if (DebugLog.enabled)
                                    DebugLog.log(logTag, "不存在弹窗冲突");
                                return true;
                            }
                        } else {
                            if (DebugLog.enabled)
                                DebugLog.log(logTag, "today already show");
                            StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                            return false;
                        }
                    }
                }).map(new Func1<Integer, MobileWindowResult>() {
                    @Override
                    public MobileWindowResult call(Integer i) {
                        // RxJava 1 allows a null here, so a failed query reaches onNext as null
                        // and takes the data-fail branch.
                        return queryAd();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MobileWindowResult>() {
                    @Override
                    public void call(final MobileWindowResult result) {
                        if (DebugLog.enabled)
                            DebugLog.log(logTag, "subscribe.call");
                        // Only the first ad is used, and an id of 0 or less counts as bad data.
                        if (result != null && result.getAds().size() > 0) {
                            if (DebugLog.enabled)
                                DebugLog.log(logTag, "开始");
                            final MobileWindowResult.AdsBean ad = result.getAds().get(0);
                            if (ad == null || ad.getId() <= 0) {
                                if (DebugLog.enabled)
                                    DebugLog.log(logTag, "data error");
                                StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                CpmFailReporter.getInstance().dataError().report();
                                return;
                            }
                            // Rechecked because the page may have closed during the network query.
                            if (fragment.get() != null && fragment.get().isAlive()) {
                                if (DebugLog.enabled)
                                    DebugLog.log(logTag, "start.load.pic");
                                // Drops any earlier dialog before replacing it, so at most one is
                                // held.
                                dismissDialog();
                                dialog = new AdDialog(fragment.get().getHostActivity());
                                dialog.setAd(ad);
                                dialog.prepare();
                                dialog.setListener(new AdDialog.Listener() {
                                    @Override
                                    public void onDismiss() {
                                        if (DebugLog.enabled)
                                            DebugLog.log(logTag, "dismiss");
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onAdClick() {
                                        // The dialog is closed first. The jump and click statistic
                                        // follow only while the page is still alive.
                                        dismissDialog();
                                        if (fragment.get() != null && fragment.get().isAlive()) {
                                            AdUnifiedJumper.jumpFromMobileWindow(MediaActivity.instance.get(),
                                                    null, ad);
                                            AdUnionStatistics.reportAsync(new AdSysUnionEntity(ad.getId(), "click", "mobile_window"));
                                        }
                                    }

                                    @Override
                                    public void onShow() {
                                        // Set even when showing is refused below, so resumeShow
                                        // can try this dialog again later.
                                        adLoaded = true;
                                        if (fragment.get() != null && fragment.get().isAlive()) {
                                            // Shows only if this dialog is not already up and no
                                            // other dialog is showing. showDialogIfReady may still
                                            // hold it back when the main page is not current,
                                            // leaving the flag unset until resumeShow.
                                            if (dialog != null && !dialog.isShowing() && !hasDialogShowing()) {
                                                if (DebugLog.enabled)
                                                    DebugLog.log(logTag, "dialog.show");
                                                showDialogIfReady();
                                            } else {
                                                if (DebugLog.enabled)
                                                    DebugLog.log(logTag, "弹窗冲突23");
                                                StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                                CpmFailReporter.getInstance().dialogConflict().report();
                                            }
                                        } else {
                                            if (DebugLog.enabled)
                                                DebugLog.log(logTag, "这里返回了2" + (fragment.get() == null ? "null" : fragment.get().isAlive()));
                                            StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                            CpmFailReporter.getInstance().pageNotAlive().report();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed() {
                                        if (DebugLog.enabled)
                                            DebugLog.log(logTag,
                                                    "onLoadFailed:");
                                        dismissDialog();
                                        CpmFailReporter.getInstance().loadFailed().report();
                                        StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                    }

                                    @Override
                                    public void onShownTimesIncrement() {
                                        // refreshDay runs first, so a show after midnight counts
                                        // toward the new day's key; a stored 2 becomes 3 under the
                                        // current key.
                                        BackgroundExecutor.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshDay();
                                                shownTimes++;
                                                cache.put(shownTimesKey,
                                                        String.valueOf(shownTimes));
                                            }
                                        });
                                    }
                                });
                                // Picture ads load only the banner, and other ads load the banner
                                // and the video URL. The dialog then calls onShow or onLoadFailed.
                                if (ad.isPicType())
                                    dialog.loadImage(ad.getBannerUrl());
                                else
                                    dialog.loadVideo(ad.getBannerUrl(), ad.getVideoURL());
                            } else {
                                if (DebugLog.enabled)
                                    DebugLog.log(logTag, "这里返回了1" + (fragment.get() == null ? "null" : fragment.get().isAlive()));
                                StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                                CpmFailReporter.getInstance().pageNotAlive().report();
                            }
                        } else {
                            if (DebugLog.enabled)
                                DebugLog.log(logTag, "data fail");
                            StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                            CpmFailReporter.getInstance().dataError().report();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Catches any exception from the pipeline, including queryAd. It clears
                        // the flag and drops the dialog.
                        throwable.printStackTrace();
                        StateStore.putBoolean(StateKeys.POP_AD_SHOWING, false);
                        CpmFailReporter.getInstance().exception("异常崩溃").report();
                        if (DebugLog.enabled)
                            DebugLog.log(logTag, "showDialog.err:" + throwable.getMessage());
                        dismissDialog();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (DebugLog.enabled)
                            DebugLog.log(logTag, "showDialog.onComplte:");
                    }
                });
    }

    /**
     * Acts only when an ad has loaded and a dialog exists that has not been shown yet. It then
     * goes through the same main-page check as the first show.
     */
    public void resumeShow() {
        if (!adLoaded)
            return;
        if (dialog == null)
            return;
        if (dialog.hasShown()) {
            if (DebugLog.enabled)
                DebugLog.debug(logTag, "have show");
            return;
        }
        showDialogIfReady();
    }

    /**
     * Returns silently when the main page is not current, without clearing POP_AD_SHOWING; the
     * dialog stays held for a later resumeShow.
     */
    private void showDialogIfReady() {
        if (dialog == null)
            return;
        if (!isOnMainPage(fragment.get()))
            return;
        if ((dialog != null) && !dialog.isShowing()) {
            showDialogNow();
        }
    }

    private void showDialogNow() {
        // The flag is set before showAd, so other code checking it sees the popup as showing.
        StateStore.putBoolean(StateKeys.POP_AD_SHOWING, true);
        dialog.showAd();
    }

    /**
     * True only for a non-null fragment whose current child is a MainFragmentContainer on tab
     * index 99.
     */
    public static boolean isOnMainPage(AbsFrameworkFragment fragment) {
        return (fragment != null)
                && (fragment.getCurrentFragment() instanceof MainFragmentContainer)
                && (MainFragmentContainer.class.cast(
                fragment.getCurrentFragment()).getCurrentTabIndex() == 99);
    }

    private boolean hasDialogShowing() {
        return StateStore.hasDialogShowing();
    }

    /**
     * Dismisses the dialog and cancels any pending query, so no dialog is built after the page is
     * gone.
     */
    public void onDestroy() {
        if (DebugLog.enabled)
            DebugLog.log(logTag, "onDestroy");
        dismissDialog();
        if (subscription != null)
            subscription.unsubscribe();
    }

    /**
     * Dismisses only a showing dialog but always drops the reference, so a prepared, unshown
     * dialog is discarded as well.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

}
