/*
 * Keeps a per-user, once-a-day cache of the fee-dialog coupon task response, plus a per-day count
 * of ad video watches, in one KeyValueStore file under the app's files directory.
 * requestFeeDialogTasks moves to a worker thread, asks isTodayTaskCached, and calls
 * fetchFeeDialogTasks only when no same-day entry exists. A successful, non-empty response is
 * written back by saveTaskCache as the raw JSON string plus a millisecond timestamp. getCachedTask
 * parses whatever string is stored and does no date check of its own. Stale entries are removed
 * only when isTodayTaskCached runs.
 */
package com.zaltatro.framework.tasksys;

import android.util.Pair;

import c.b_2;
import c.d_2;
import c.s;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.tasksys.api.CouponTaskApi;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeDialogTaskManager {


    /**
     * Name of the single store file that holds both the task cache keys and the ad-video record;
     * every method here reopens it by this name.
     */
    private static String cacheFileName = "fee_dialog_task_list_file_v2";


    /**
     * 请求FeeDialog 的任务
     */
    public static void requestFeeDialogTasks() {
        // The cache check and the network call both run off the calling thread, so callers get no
        // result and no signal when the fetch finishes.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("tasksys-log", "请求FeeDialog任务接口");
                }
                // A same-day cache short-circuits the request; a stale or unparseable timestamp
                // has already been cleared by the check, so the fetch below starts from an empty
                // cache.
                if (isTodayTaskCached()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.verbose("tasksys-log", "请求FeeDialog任务今天任务还在");
                    }
                    return;
                }
                fetchFeeDialogTasks();
            }
        });
    }

    private static void fetchFeeDialogTasks() {

        CouponTaskApi api = new CouponTaskApi();
        // Task type 2 is passed to the API, and the response arrives in the anonymous callback
        // below; the failure overload is empty, so a failed request leaves no cache and the next
        // call fetches again.
        api.fetchTasks(2, new d_2<ResponseBody>() {


            /**
             * 请求成功后调用
             * @param call Api Call
             * @param response HTTP Response
             */
            @Override
            public void a(b_2<ResponseBody> call, s<ResponseBody> response) {
                if (response.c()) {
                    if (response.d() != null) {
                        String value = null;
                        CouponTask couponTask = null;
                        try {
                            // The body is decoded with the platform default charset; if reading
                            // throws, couponTask stays null and nothing is saved.
                            value = new String(response.d().bytes());
                            couponTask = CouponTaskApi.parseCouponTask(value);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (couponTask != null && couponTask.isSuc()) {
                            // An empty task list is not cached, so no timestamp is written and
                            // every later request refetches until tasks appear.
                            if (couponTask.isEmpty()) {
                                return;
                            }
                            // The raw response text is stored rather than the parsed object, and
                            // getCachedTask parses it again on each read.
                            saveTaskCache(value);
                        }

                    }
                }
            }

            /**
             * 请求失败后调用
             * @param call API CALL
             * @param t 异常
             */
            @Override
            public void a(b_2<ResponseBody> call, Throwable t) {

            }

        });
    }

    /**
     * Returns true only when a stored timestamp parses as a long and falls on the current day; the
     * check also deletes stale or malformed entries as a side effect.
     */
    public static boolean isTodayTaskCached() {
        String time = readCachedTime();
        boolean result = false;
        //缓存时间可以为空，因为有可能没有任务

        if (!StringUtils.isEmpty(time)) {
            try {
                // The timestamp is the System.currentTimeMillis() value written by saveTaskCache,
                // so an entry saved yesterday yields false here.
                result = DateUtils2.isSameDay(Long.parseLong(time));
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("tasksys-log", "检查获取任务缓存是否是今天:" + result);
                }
                if (!result) {
                    // A timestamp from an earlier day drops both the time and the value keys, so
                    // getCachedTask then finds nothing.
                    clearTaskCache();
                }
            } catch (NumberFormatException e) {

                // A non-numeric timestamp is treated like a stale one: both keys are removed and
                // the method reports no cache.
                clearTaskCache();
                if (DebugLog.DEBUG) {
                    DebugLog.info("tasksys-log", "time:" + time);
                }
                return false;
            }
        }
        return result;
    }

    private static void clearTaskCache() {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        store.remove(taskTimeKey());
        store.remove(taskValueKey());
    }

    private static String taskValueKey() {
        // Appending the current user id keeps each account's cache separate inside the shared
        // file; switching users reads a different key.
        return "fee_dialog_value" + UserPrefs.getValidUserId();
    }

    private static String taskTimeKey() {
        return "fee_dialog_time" + UserPrefs.getValidUserId();
    }

    private static String readCachedTime() {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        return store.getString(taskTimeKey());
    }

    /**
     * Old keys are removed before the new ones are written. The value goes in before the
     * timestamp, so a run that stops between the two puts leaves no time key, and the next check
     * treats the cache as missing.
     */
    private static void saveTaskCache(String value) {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        store.remove(taskTimeKey());
        store.remove(taskValueKey());
        store.putString(taskValueKey(), value);
        store.putString(taskTimeKey(), String.valueOf(System.currentTimeMillis()));

    }

    /**
     * Returns whatever parseCouponTask makes of the stored string for the current user, including
     * when no value is stored; freshness is only enforced by isTodayTaskCached.
     */
    public static CouponTask getCachedTask() {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        String value = store.getString(taskValueKey());
        if (DebugLog.DEBUG) {
            DebugLog.verbose("tasksys-log", "get value:" + value);
        }

        return CouponTaskApi.parseCouponTask(value);

    }

    private static String adVideoKey() {
        return "watch_ad_video" + UserPrefs.getValidUserId();
    }

    /**
     * Reads today's count through getAdVideoWatchCount and stores count + 1 with the current time.
     * A record from yesterday counts as 0, so a stored {count 4, yesterday} becomes {count 1,
     * now}.
     */
    public static void recordAdVideoWatch() {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        int oldCount = getAdVideoWatchCount();
        if (DebugLog.DEBUG) {
            DebugLog.verbose("tasksys-log-ad", "oldCount:" + oldCount);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", String.valueOf(System.currentTimeMillis()));
            // If a put throws, the exception is only printed, and the possibly partial object is
            // still stored below.
            jsonObject.put("count", oldCount + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store.remove(adVideoKey());
        store.putJson(adVideoKey(), jsonObject);

    }

    /**
     * Gives the number of ad video watches recorded today for the current user, or 0 when there is
     * no record or the record belongs to another day.
     */
    public static int getAdVideoWatchCount() {
        Pair<String, Integer> pairs = getAdVideoWatchRecord();
        int count = 0;
        if (pairs != null) {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log-ad", "pairs.second:" + pairs.second);
            }
            // The stored time string is parsed as a long and compared with today through TimeUtil,
            // not the DateUtils2 check used for the task cache.
            if (TimeUtil.isSameDay(Long.valueOf(pairs.first))) {
                count = pairs.second;
            }
        }
        return count;
    }

    /**
     * Returns the raw stored pair (time string, count) without any day check, or null when no JSON
     * is stored or either field is missing or of the wrong type.
     */
    public static Pair<String, Integer> getAdVideoWatchRecord() {
        KeyValueStore store = KeyValueStore.open(
                new LocalFile(KGCommonApplication.getContext().getFilesDir(), cacheFileName));
        JSONObject jsonObject = store.getJson(adVideoKey());
        if (jsonObject != null) {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log-ad", "getPlayAdVideoValue time:" + jsonObject.toString());
            }
            try {
                return Pair.create(jsonObject.getString("time"),
                        jsonObject.getInt("count"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
