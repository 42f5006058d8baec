/*
 * Decides whether a play-ad coupon task is offered and, once the ad has been watched, claims the
 * coupon from the server. One shared instance caches a single DialogConfigData under a lock.
 * getOrLoadConfigData builds that config on first use by calling canPlayAdTask, which copies the
 * first cached task whose first metric has type 5 into it, and clearConfigData drops the config so
 * the next call rebuilds it. checkAdTaskFinished reads the stored task and either asks the caller
 * to play the ad or calls receiveAdCoupon, which reports the metrics, posts them to the receive
 * API and answers through AdTaskCallback. The is... queries each read one flag of the same cached
 * config.
 */
package com.zaltatro.framework.musicfees.check;

import android.content.Context;

import c.s;

import com.google.gson.Gson;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.musicfees.entity.DialogConfigData;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.FeeDialogTaskManager;
import com.zaltatro.framework.tasksys.TaskSysManager;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.entity.MyCoupon;
import com.zaltatro.framework.tasksys.entity.ReceiveCouponResult;
import com.zaltatro.framework.tasksys.api.ReceiveCouponApi;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponAdTaskManager {
    /**
     * Double-checked singleton; the field is volatile so a thread that sees a non-null reference
     * also sees the finished constructor.
     */
    private static volatile CouponAdTaskManager instance = null;
    /**
     * Guards configData: every read and write of that field in this class happens while holding
     * this object.
     */
    private static final Object lock = new Object();
    /**
     * Built lazily by getOrLoadConfigData and set back to null by clearConfigData; null means no
     * config is loaded.
     */
    private DialogConfigData configData;

    private CouponAdTaskManager() {
    }

    public static CouponAdTaskManager getInstance() {
        if (instance == null) {
            // Locks on the CouponTaskManager class object; the second null check inside keeps two
            // racing threads from each creating an instance.
            synchronized (CouponTaskManager.class) {
                if (instance == null) {
                    instance = new CouponAdTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the cached config under the lock and loads it only when that read sees null. Only
     * the first metric decides the outcome. Exactly one callback runs when a callback is given.
     * The metrics list must be non-null.
     */
    public void checkAdTaskFinished(final Context context, boolean adFinished, long timestamp, final AdTaskCallback adTaskCallback) {
        DialogConfigData dialogConfigData;
        // Only the read is locked here; the load below takes the lock again, so another thread may
        // fill or clear the field in between.
        synchronized (lock) {
            dialogConfigData = this.configData;
        }
        if (dialogConfigData == null) {
            if (DebugLog.isDebug) {
                DebugLog.info("xyz-log-ad", "checkIsFinishAdTask时,configData是null,重新获取");
            }
            // getOrLoadConfigData may run canPlayAdTask and its task lookups on the calling
            // thread.
            dialogConfigData = getOrLoadConfigData();
        }
        if (dialogConfigData != null && dialogConfigData.getAdCouponSimpleTask() != null) {
            List<CouponTask.Metrics> metrics = dialogConfigData.getAdCouponSimpleTask().getMetrics();
            if (metrics.isEmpty()) {
                if (adTaskCallback != null) {
                    adTaskCallback.onAdTaskError("metricsList isEmpty");
                    return;
                }
                return;
            } else if (metrics.get(0).getMetricsType() == 5) {
                // With the ad watched, the claim starts and its outcome arrives later through the
                // callback; otherwise the caller is asked to play the ad first.
                if (adFinished) {
                    receiveAdCoupon(context, dialogConfigData.getAdCouponSimpleTask().getTaskId(), adTaskCallback, dialogConfigData);
                    return;
                } else if (adTaskCallback != null) {
                    adTaskCallback.onPlayAdRequired();
                    return;
                } else {
                    return;
                }
            } else {
                if (adTaskCallback != null) {
                    adTaskCallback.onAdTaskError("no play_ad type");
                    return;
                }
                return;
            }
        }
        // Reached when the config is null or carries no ad task.
        if (adTaskCallback != null) {
            adTaskCallback.onAdTaskError("configData is null");
        }
    }

    public void clearConfigData() {
        synchronized (lock) {
            this.configData = null;
        }
    }

    /**
     * True only when a config is available and its shouldShowPlayAd accepts the given string and
     * type; loads the config first if needed.
     */
    public boolean isAdAllowed(String str, int type) {
        DialogConfigData orLoadConfigData = getOrLoadConfigData();
        if (orLoadConfigData != null && orLoadConfigData.shouldShowPlayAd(str, type)) {
            return true;
        }
        return false;
    }

    public boolean isAdPlayLimitReached() {
        DialogConfigData orLoadConfigData = getOrLoadConfigData();
        // Passes through the config's getCanCancelClickOutSide flag and treats a missing config as
        // true.
        return orLoadConfigData == null || orLoadConfigData.getCanCancelClickOutSide();
    }

    public boolean isAdPlayable() {
        DialogConfigData orLoadConfigData = getOrLoadConfigData();
        // Passes through getCanShowListenPartBtn and treats a missing config as false.
        return orLoadConfigData != null && orLoadConfigData.getCanShowListenPartBtn();
    }

    public boolean isAdTaskEnabled() {
        DialogConfigData orLoadConfigData = getOrLoadConfigData();
        // Passes through getCanAutoPlaySong and treats a missing config as true.
        return orLoadConfigData == null || orLoadConfigData.getCanAutoPlaySong();
    }

    public boolean isFeeConfigAvailable() {
        // Does not touch the cached config; the answer comes from DialogConfigData's static
        // resolvePlayAdBtnEnabled.
        return DialogConfigData.resolvePlayAdBtnEnabled();
    }

    /**
     * Shows a progress dialog, builds the metrics report, then calls ReceiveCouponApi for taskId
     * and dismisses the dialog before each callback it makes. The dialog is created and shown
     * here, so call this on the main thread with a context that can host a dialog.
     */
    public void receiveAdCoupon(final Context context, final int taskId, final AdTaskCallback adTaskCallback, final DialogConfigData dialogConfigData) {
        final KGProgressDialog kGProgressDialog = new KGProgressDialog(context);
        kGProgressDialog.show();
        // just(null) only starts the chain: map runs on an io thread, and the subscribed action
        // runs on the main thread.
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Object, List<CouponTask.Metrics>>() {
            @Override
            public List<CouponTask.Metrics> call(Object obj) {
                // Reports the play-ad metric as done, other metrics by name only
                List<CouponTask.Metrics> arrayList = new ArrayList<>();
                // Builds new Metrics objects instead of sending the configured ones, keeping order
                // and count; for example, configured metrics [type 5 "a", type 3 "b"] become
                // [{name a, value 1}, {name b}].
                for (CouponTask.Metrics metrics : dialogConfigData.getAdCouponSimpleTask().getMetrics()) {
                    CouponTask.Metrics reported = new CouponTask.Metrics();
                    if (metrics.getMetricsType() == 5) {
                        reported.setMetricsValue(1);
                    }
                    reported.setMetricsName(metrics.getMetricsName());
                    arrayList.add(reported);
                }
                return arrayList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<CouponTask.Metrics>>() {
            @Override
            public void call(List<CouponTask.Metrics> list) {
                // The API call is a chain of its own: subscribed on io and answered on the main
                // thread, with the second action taking the errors the call emits.
                new ReceiveCouponApi().receiveCoupon(taskId, list).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<s<ResponseBody>>() {
                    @Override
                    public void call(s<ResponseBody> apiResponse) {
                        int optInt;
                        int status;
                        ReceiveCouponResult result;
                        // A null response, a false c() or a null d() skips parsing and ends below
                        // in onAdTaskFailed(0, ...) with a record from buildResponseStat.
                        if (apiResponse != null && apiResponse.c() && apiResponse.d() != null) {
                            try {
                                // The body is read once and parsed twice: as a JSONObject for
                                // status and error_code, and with Gson only when status is 1.
                                // Which callback runs depends on status being 1 and error_code being 0.
                                String str = new String(apiResponse.d().bytes());
                                try {
                                    JSONObject jSONObject = new JSONObject(str);
                                    status = jSONObject.optInt("status");
                                    optInt = jSONObject.optInt("error_code");
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                    optInt = 0;
                                    status = 0;
                                }
                                // Only a status of 1 is mapped with Gson. For example, {status:0,
                                // error_code:20} gets a hand-built result with status 0 and error
                                // code 20 and is reported as onAdTaskFailed(20, null).
                                if (status == 1) {
                                    result = new Gson().fromJson(str, ReceiveCouponResult.class);
                                } else {
                                    ReceiveCouponResult failedResult = new ReceiveCouponResult();
                                    failedResult.setStatus(0);
                                    failedResult.setErrorCode(optInt);
                                    result = failedResult;
                                }
                                // Success also needs the Gson result's own error code to be 0. A
                                // status-1 body with a non-zero error code is reported as failed
                                // with that code.
                                if (status == 1 && result != null && result.getErrorCode() == 0) {
                                    kGProgressDialog.dismiss();
                                    final ReceiveCouponResult finalResult = result;
                                    // The watch count is recorded, and onCouponReceived runs on a
                                    // background executor thread, not the main thread, so UI work
                                    // in that callback needs its own switch to the main thread.
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FeeDialogTaskManager.recordAdVideoWatch();
                                            if (adTaskCallback != null) {
                                                adTaskCallback.onCouponReceived(finalResult.getCouponInfo());
                                            }
                                        }
                                    });
                                    return;
                                }
                                kGProgressDialog.dismiss();
                                if (adTaskCallback != null) {
                                    // The hand-built result is never null, but the Gson result can
                                    // be, for example for an empty body; that case gives error
                                    // code 0.
                                    adTaskCallback.onAdTaskFailed(result == null ? 0 : result.getErrorCode(), null);
                                    return;
                                }
                                return;
                            } catch (IOException ioException) {
                                // Reading the body bytes failed; reported as error code 0 without
                                // a record.
                                ioException.printStackTrace();
                                kGProgressDialog.dismiss();
                                if (adTaskCallback != null) {
                                    adTaskCallback.onAdTaskFailed(0, null);
                                    return;
                                }
                                return;
                            }
                        }
                        kGProgressDialog.dismiss();
                        // The record describing the rejected response goes to the caller along
                        // with error code 0.
                        ApmRecord buildResponseStat = NetworkUtils.buildResponseStat(apiResponse);
                        if (adTaskCallback != null) {
                            adTaskCallback.onAdTaskFailed(0, buildResponseStat);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        kGProgressDialog.dismiss();
                        // Errors emitted by the API call give error code 0 plus a record built
                        // from the throwable.
                        ApmRecord buildErrorStat = NetworkUtils.buildErrorStat(throwable);
                        if (adTaskCallback != null) {
                            adTaskCallback.onAdTaskFailed(0, buildErrorStat);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns whether the play-ad task is offered, and stores the ad task it finds in the given
     * config. It returns false in any of these cases: no valid user, TaskSysManager has a current
     * task, no task list is cached, no task's first metric has type 5, or the watch count has
     * reached the configured maximum.
     */
    public boolean canPlayAdTask(DialogConfigData dialogConfigData) {
        if (DebugLog.isDebug) {
            DebugLog.info("xyz-log-ad", "canPlayAdTask --");
        }
        if (!UserPrefs.hasValidUser()) {
            return false;
        }
        // Used only for the debug timing log below.
        long currentTimeMillis = System.currentTimeMillis();
        if (TaskSysManager.getInstance().getCurrentTask() != null) {
            return false;
        }
        FeeDialogTaskManager.isTodayTaskCached();
        CouponTask cachedTask = FeeDialogTaskManager.getCachedTask();
        if (cachedTask != null && cachedTask.getData() != null && cachedTask.getData().getTasks() != null && !cachedTask.getData().getTasks().isEmpty()) {
            Iterator<CouponTask.SimpleTask> it = cachedTask.getData().getTasks().iterator();
            boolean found = false;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CouponTask.SimpleTask next = it.next();
                // Metrics type 5 marks a play-ad task
                if (next != null && !next.getMetrics().isEmpty()
                        && next.getMetrics().get(0).getMetricsType() == 5) {
                    dialogConfigData.setAdCouponSimpleTask(next);
                    found = true;
                    break;
                }
            }
            if (found) {
                // For example, with a configured maximum of 3, watch counts 0 to 2 allow the ad
                // and 3 or more do not; the task is stored in the config either way.
                if (FeeDialogTaskManager.getAdVideoWatchCount() >= FeeConfigManager.getInstance().getIntValue(FeeConfigKeys.AD_VALUE_PLAY_AD_VIDEO_MAX_TIMES)) {
                    return false;
                }
                if (DebugLog.isDebug) {
                    DebugLog.info("xyz-log-ad", "cost:" + (System.currentTimeMillis() - currentTimeMillis));
                }
                return true;
            }
            return false;
        }
        // With no cached tasks, a request is started but this call still answers false; after
        // clearConfigData, a later getOrLoadConfigData asks again.
        FeeDialogTaskManager.requestFeeDialogTasks();
        return false;
    }

    /**
     * Creates the config once and keeps it until clearConfigData. The new object is assigned to
     * the field before canPlayAdTask fills it and updateConfig runs, all under the lock, so other
     * callers wait instead of reading a half-built config.
     */
    private DialogConfigData getOrLoadConfigData() {
        synchronized (lock) {
            if (this.configData == null) {
                DialogConfigData dialogConfigData = new DialogConfigData();
                this.configData = dialogConfigData;
                dialogConfigData.setSupportPlayAd(canPlayAdTask(dialogConfigData));
                this.configData.updateConfig();
            }
            if (DebugLog.isDebug) {
                DebugLog.info("xyz-log-", "configData:" + this.configData);
            }
            return this.configData;
        }
    }

    public interface AdTaskCallback {
        void onAdTaskError(String str);

        void onAdTaskFailed(int errorCode, ApmRecord apmRecord);

        void onCouponReceived(MyCoupon.CouponInfo couponInfo);

        void onPlayAdRequired();
    }
}
