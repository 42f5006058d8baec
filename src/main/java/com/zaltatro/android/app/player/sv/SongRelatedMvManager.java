/*
 * Decides on a background thread whether a song has at least two related MVs to show, caches
 * results per audio id, and keeps the latest result for the UI. requestRelatedMv cancels any
 * earlier subscription and subscribes to the Observable built by buildRelatedMvObservable. Its map
 * step reads the cache or, on a miss, queries RelatedMvApi while timing it for APM and scheduling
 * a delayed loading dialog. Results are filtered against no-interest videos before the boolean is
 * computed, then handed to the main thread as cachedResult for getCachedMvList and
 * getRelatedMvSummary. The static subscription, queryRunning flag and dialog runnable are shared,
 * which lets the dialog's dismiss listener cancel the request in flight.
 */
package com.zaltatro.android.app.player.sv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;

import com.bumptech.glide.util.LruCache;
import com.zaltatro.android.app.fanxing.api.RelatedMvApi;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.entity.MvTagEntity;
import com.zaltatro.android.netmusic.bills.special.superior.action.PlaylistCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SongRelatedMvManager {

    /**
     * Holds up to 50 results keyed by audio id, so replaying a song skips the network query.
     */
    private static LruCache<Long, RelatedMvApi.RelatedMvResult> cache = new LruCache<>(50);

    private static Subscription subscription;
    /**
     * Read from the main thread's dismiss listener and written on the io thread, hence volatile;
     * true only between scheduling and dismissing the dialog.
     */
    private static volatile boolean queryRunning;
    /**
     * Result of the last request that reached the main thread; both getters read it and return
     * null or an empty string while it is unset.
     */
    private static RelatedMvApi.RelatedMvResult cachedResult;

    @SuppressLint("RxJava subscribe异常处理")
    public static void requestRelatedMv(long audioId, Action1<Boolean> action) {
        // Cancelling first means only the latest request's action is ever called, even if an older
        // query is still running.
        RxUtils.unsubscribe(subscription);
        subscription = buildRelatedMvObservable(audioId).subscribe(action);
    }

    public static Observable<Boolean> buildRelatedMvObservable(long audioId) {
        // A one-slot array lets the io-thread map step pass the result object to the main-thread
        // doOnNext step; each built Observable gets its own slot.
        final RelatedMvApi.RelatedMvResult[] holder = new RelatedMvApi.RelatedMvResult[1];
        return Observable.just(Long.valueOf(audioId))
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long audioId) {
                        long requestStart = System.currentTimeMillis();
                        RelatedMvApi.RelatedMvResult result = cache.get(audioId);
                        holder[0] = result;
                        // On a hit the list is filtered again, so videos marked no-interest since
                        // caching are dropped too; no dialog or APM trace is used for hits.
                        if (result != null) {
                            filterBlockedMvs(result);
                            return CollectionUtils.sizeOf(result.mvList) >= 2;
                        }

                        // Posted with a delay, so a fast query finishes and cancels it before any
                        // dialog appears.
                        scheduleLoadingDialog();

                        startApmTrace();

                        long start = System.currentTimeMillis();

                        // Blocking call on the io thread; the timeout below caps the whole map
                        // step at 2 seconds.
                        result = RelatedMvApi.queryRelatedMv(audioId);
                        holder[0] = result;

                        // Uses the list size from before filtering, because filterBlockedMvs runs
                        // later.
                        reportApmResult(result);

                        if (DebugLog.DEBUG) {
                            DebugLog.log("SongRelatedMvManager", "请求耗时: " + (System.currentTimeMillis() - start));
                        }

                        // Clears queryRunning before the dialog closes, so this normal close does
                        // not make the dismiss listener unsubscribe.
                        dismissLoadingDialog();

                        filterBlockedMvs(result);

                        // filterBlockedMvs replaced the list inside this same object, so the cache
                        // stores the filtered list.
                        cache.put(audioId, result);

                        if (DebugLog.DEBUG) {
                            DebugLog.log("SongRelatedMvManager", "请求+数据处理耗时: " + (System.currentTimeMillis() - requestStart));
                        }
                        // Needs two or more MVs after filtering: for example, 3 returned with 2
                        // marked no-interest leaves 1, giving false.
                        return result != null && CollectionUtils.sizeOf(result.mvList) >= 2;
                    }
                })
                .timeout(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    // Any error, including the 2-second timeout, closes the dialog and emits false
                    // instead of failing the subscriber.
                    @Override
                    public Boolean call(Throwable throwable) {
                        dismissLoadingDialog();
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasMv) {
                        // Runs on the main thread for every emitted value; after a timeout the
                        // slot may still be null, which clears cachedResult.
                        cachedResult = holder[0];
                    }
                });
    }

    public static ArrayList<FanxingRoomItem> getCachedMvList() {
        // The cast relies on mvList being an ArrayList, which filterBlockedMvs produces when it
        // rebuilds the list.
        return cachedResult != null ? (ArrayList<FanxingRoomItem>) cachedResult.mvList : null;
    }

    /**
     * Builds "videoId:position:tags," for each MV, with positions starting at 1 and tags joined by
     * "、".
     */
    public static String getRelatedMvSummary() {
        if (cachedResult == null || cachedResult.mvList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(64);
        int i = 1;
        for (FanxingRoomItem item : cachedResult.mvList) {
            sb.append(item.getVideoId()).append(":").append(i).append(":");
            if (!CollectionUtils.isEmpty(item.getTags())) {
                for (MvTagEntity tagEntity : item.getTags()) {
                    sb.append(tagEntity.songItemContent).append("、");
                }
            }
            // Replaces the last character with a comma: for video 7 at position 1 with tags a and
            // b, "7:1:a、b、" becomes "7:1:a、b,"; with no tags, "7:1:" becomes "7:1,".
            sb.replace(sb.length() - 1, sb.length(), ",");
            i++;
        }
        return sb.toString();
    }

    //**********************************************APM启动****************************************************
    private static void startApmTrace() {
        ApmReporter2.getInstance().markStart(ApmDataEnum.APM_RELATED_MV_OF_SONG, System.currentTimeMillis());
        ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_RELATED_MV_OF_SONG);
    }

    private static void reportApmResult(RelatedMvApi.RelatedMvResult result) {
        // Only status 1 counts as success; a null result is a failure with no "fs" code attached.
        boolean isSuccess = result != null && result.status == 1;
        if (isSuccess) {
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_RELATED_MV_OF_SONG, true);
        } else {
            //fail 状态
            ApmReporter2.getInstance().setSuccess(ApmDataEnum.APM_RELATED_MV_OF_SONG, false);

            //错误码
            if (result != null) {
                // Example: status 0, error code 20 and message "x" give "0|20|x".
                String errorCode = result.status + "|" + result.errorCode + "|" + result.errorMsg;
                ApmReporter2.getInstance().addParam(ApmDataEnum.APM_RELATED_MV_OF_SONG, "fs", errorCode);
            }
            //错误事件，自定义
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_RELATED_MV_OF_SONG, "te", "E1");
            //错误位置，自定义
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_RELATED_MV_OF_SONG, "position", "01");
        }

        if (result != null && result.mvList != null) {
            ApmReporter2.getInstance().addParam(ApmDataEnum.APM_RELATED_MV_OF_SONG, "para", result.mvList.size() + "");
        }

        // Closes the trace opened by startApmTrace, which runs only on a cache miss, so this is
        // never reached for cache hits.
        ApmReporter2.getInstance().markEnd(ApmDataEnum.APM_RELATED_MV_OF_SONG, System.currentTimeMillis());
        ApmReporter2.getInstance().stopRecord(ApmDataEnum.APM_RELATED_MV_OF_SONG);
    }
    //**********************************************APM结束****************************************************

    private static Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread after the 500 ms delay; the dialog appears only if the
            // current fragment sits in an AbsFrameworkActivity.
            AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity instanceof AbsFrameworkActivity) {
                String title = activity.getString(R.string.progress_loading);
                ((AbsFrameworkActivity) activity).showProgressDialog(true, false, title,
                        null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the dialog while the query runs cancels the pending
                                // request, so its action is not called.
                                if (queryRunning) {
                                    RxUtils.unsubscribe(subscription);
                                }
                            }
                        });
            }
        }
    };

    private static void scheduleLoadingDialog() {
        // Set before posting so the dismiss listener can tell a user close from the close done
        // after the query.
        queryRunning = true;
        // Removing first keeps at most one pending show, restarting the 500 ms delay.
        ThreadUtils.removeFromMainThread(showLoadingRunnable);
        ThreadUtils.postToMainThreadDelayed(showLoadingRunnable, 500L);
    }

    private static void dismissLoadingDialog() {
        // Removing the pending show means a query that finishes within 500 ms never displays the
        // dialog.
        queryRunning = false;
        ThreadUtils.removeFromMainThread(showLoadingRunnable);
        // Called from the io thread or the error path, so the dismiss is posted to the main
        // thread.
        ThreadUtils.postToMainThread(new Runnable() {
            @Override
            public void run() {
                AbsFrameworkFragment fragment = FragmentLauncher.getCurrentFragment();
                if (fragment instanceof AbsBaseFragment) {
                    ((AbsBaseFragment) fragment).dismissProgressDialog();
                }
            }
        });
    }

    private static void filterBlockedMvs(RelatedMvApi.RelatedMvResult result) {
        // A null result or list is left untouched.
        List<FanxingRoomItem> mvList = result != null ? result.mvList : null;
        if (mvList != null) {
            List<FanxingRoomItem> newList = new ArrayList<>();
            for (FanxingRoomItem item : mvList) {
                if (PlaylistCache.isNoInterestVideo(item.getVideoId())) {
                    continue;
                }

                newList.add(item);
            }

            // Mutates the result in place, so callers holding the same object, including the
            // cache, see the filtered list.
            result.mvList = newList;
        }
    }
}
