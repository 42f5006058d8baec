/*
 * Keeps the signed-in user's coupon tasks in memory as two lists, both guarded by `lock`: tasks
 * fetched from the server (syncedTasks) and limited-time tasks read from LimitTimeTaskDao
 * (pendingTasks). fetchTaskListWithCallback checks its early exits on the caller's thread. It then
 * either reuses today's TaskCache JSON or calls TaskListApi on a background executor, and a
 * successful response replaces syncedTasks and sets `synced`. markTaskDone writes status 2 into
 * both lists, the local table and the cached JSON. clearTaskData empties the lists, clears
 * `synced` and drops the gray-show memo, so the next fetch no longer returns early.
 */
package com.zaltatro.framework.tasksys;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.core.util.StringUtils;
import com.zaltatro.framework.musicfees.check.CouponAdTaskManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.limittime.LimitTimeTaskDao;
import com.zaltatro.framework.tasksys.api.TaskListApi;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务管理器
 */

public class CouponTaskManager {

    /**
     * Double-checked singleton; volatile makes the instance assigned inside the synchronized block
     * fully visible to threads that read it without the lock.
     */
    private static volatile CouponTaskManager instance = null;
    /**
     * Memo for computeGrayShow; null means not yet computed, and both clearTaskData and
     * resetGrayCache set it back to null.
     */
    private static Boolean grayShowCache;
    public static ArrayList<Integer> taskIds = new ArrayList<>();
    /**
     * Created on the first registerForceCallback and reused, so repeated registrations hand
     * PlaybackServiceUtil the same object.
     */
    private ForceCallback forceCallback;

    public interface EmptyTaskCallback {
        void onEmptyTask();
    }

    //服务器提供的任务列表 包括已经完成的任务与正在进行中的任务
    private List<CouponTask.SimpleTask> syncedTasks = new ArrayList<>();

    //待完成的任务  限时任务
    private List<CouponTask.SimpleTask> pendingTasks = new ArrayList<>();

    //获取任务接口是否同步完成
    private AtomicBoolean synced = new AtomicBoolean(false);


    public static CouponTaskManager getInstance() {
        if (instance == null) {
            synchronized (CouponTaskManager.class) {
                if (instance == null) {
                    instance = new CouponTaskManager();
                }
            }
        }
        return instance;
    }

    private CouponTaskManager() {
    }

    /**
     * Guards syncedTasks and pendingTasks; `synced` is atomic and is written outside this lock.
     */
    public final Object lock = new Object();

    /**
     * Copies both lists under the lock so callers can iterate without it, synced tasks first and
     * then pending ones. A task id present in both lists appears twice, and the task objects are
     * shared, so later status changes from markTaskDone show through.
     */
    public List<CouponTask.SimpleTask> getAllTasks() {
        synchronized (lock) {
            List<CouponTask.SimpleTask> taskList = new ArrayList<>();
            taskList.addAll(syncedTasks);
            taskList.addAll(pendingTasks);
            return taskList;
        }
    }

    public void loadPendingTasks() {
        //数据表存储任务列表
        List<String> values = LimitTimeTaskDao.queryValues(UserPrefs.getValidUserId());
        // A null or empty table returns here without clearing, so pending tasks already in memory
        // are kept; otherwise the list is rebuilt, and rows that fail to parse are skipped.
        if (values == null || values.isEmpty()) {
            return;
        }
        synchronized (lock) {
            pendingTasks.clear();
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                try {
                    JSONObject object = new JSONObject(value);
                    CouponTask.SimpleTask task = TaskListApi.parseSimpleTask(object);
                    pendingTasks.add(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges by task id: each new task replaces the first pending task with the same id and is
     * appended at the end. Example: pending [A(1), B(2)] plus new [B'(2), C(3)] gives [A, B', C].
     * When the pending list is empty the batch is added as is, nulls and in-batch duplicates
     * included.
     */
    public void addPendingTasks(List<CouponTask.SimpleTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        synchronized (lock) {
            if (pendingTasks == null) {
                pendingTasks = new ArrayList<>();
            }
            if (pendingTasks.isEmpty()) {
                pendingTasks.addAll(tasks);
            } else {
                for (CouponTask.SimpleTask newTask : tasks) {
                    if (newTask == null) {
                        continue;
                    }
                    CouponTask.SimpleTask oldTask = null;
                    for (CouponTask.SimpleTask task : pendingTasks) {
                        if (task != null && task.getTaskId() == newTask.getTaskId()) {
                            oldTask = task;
                            break;
                        }
                    }
                    if (oldTask != null) {
                        pendingTasks.remove(oldTask);
                    }
                    pendingTasks.add(newTask);
                }
            }
        }

    }

    /*
    * 对任务列表数据做缓存处理
    */
    private void applyTaskData(CouponTask task) {
        // Replaces the synced list wholesale; `synced` is set only after the swap, so a caller
        // that sees isSynced() true finds the new tasks.
        final List<CouponTask.SimpleTask> tasks = task.getData().getTaskList();
        synchronized (lock) {
            if (syncedTasks == null) {
                syncedTasks = new ArrayList<>();
            }
            syncedTasks.clear();
            syncedTasks.addAll(tasks);
        }
        synced.set(true);
    }

    /**
     * 请求任务
     *
     * @param callback 回调方法
     * @param taskType 任务类型
     */
    private void requestTaskList(final EmptyTaskCallback callback, int taskType) {
        if (DebugLog.DEBUG) {
            DebugLog.trace("zzm-log", "请求任务接口");
        }
        new TaskListApi().fetchTaskList(taskType, new TaskListApi.TaskListCallback() {
            @Override
            public void onSuccess(String value) {
                // An empty body leaves everything as it was. A body that parses but is not
                // successful clears the synced list but leaves `synced` and TaskCache untouched.
                // In every case, including onFailure, the callback is notified once.
                if (!TextUtils.isEmpty(value)) {
                    CouponTask task = TaskListApi.parseCouponTaskList(value);
                    //保存好返回的原始数据
                    if (task != null && task.isSuc()) {
                        TaskCache.saveCache(value);
                        if (DebugLog.DEBUG) {
                            DebugLog.trace("zzm-log", "put value:" + value);
                        }
                        applyTaskData(task);
                    } else {
                        synchronized (lock) {
                            if (null != syncedTasks) {
                                syncedTasks.clear();
                            }
                        }
                    }
                }
                notifyCallback(callback);
            }

            @Override
            public void onFailure(c.Call<okhttp3.ResponseBody> call, Throwable t) {
                notifyCallback(callback);
            }
        });
    }

    public void registerForceCallback() {
        if (forceCallback == null) {
            forceCallback = new ForceCallback();
        }
        if (DebugLog.DEBUG) {
            DebugLog.trace("zzm-log", "连上服务：addForceCallback");
        }
        PlaybackServiceUtil.addForceCallback(forceCallback);
    }

    /**
     * 任务列表获取完毕
     */
    public boolean isSynced() {
        return synced.get();
    }

    /**
     * The cached time is parsed as a long; a missing value counts as not today, and an unparsable
     * one also clears the whole TaskCache.
     */
    public boolean isCacheToday() {
        String cachedTime = TaskCache.getCachedTime();
        boolean cacheIsToday = false;
        if (!StringUtils.isEmpty(cachedTime)) {
            try {
                cacheIsToday = DateUtils2.isToday(Long.parseLong(cachedTime));
                if (DebugLog.DEBUG) {
                    DebugLog.trace("zzm-log", "检查获取任务缓存是否是今天:" + cacheIsToday);
                }
            } catch (NumberFormatException e) {
                TaskCache.clearCache();
                if (DebugLog.DEBUG) {
                    DebugLog.d("zzm-log", "time:" + cachedTime);
                }
            }
        }
        return cacheIsToday;
    }

    //logic-未同步且未拉取且已登陆  =》向服务器拉取优惠券任务数据
    public void fetchTaskList() {
        // Task type 0, not forced, no callback.
        fetchTaskListWithCallback(0, false, null);
    }

    public void fetchTaskListWithCallback(final int taskType, final boolean forceRefresh, final EmptyTaskCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.trace("zzm-log", "startGetTaskList…");
        }
        // Order of exits: already synced and not forced, then no valid user; both notify the
        // callback at once on the caller's thread without touching the network.
        if (synced.get() && !forceRefresh) {
            if (DebugLog.DEBUG) {
                DebugLog.trace("zzm-log", "isSynFinish:" + "同步完成过了");
            }
            notifyCallback(callback);
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            if (DebugLog.DEBUG) {
                DebugLog.trace("zzm-log", "获取任务没有登录");
            }
            notifyCallback(callback);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A cache from today first marks its stored task id done. A forced call then still
                // requests fresh data, while an unforced one only notifies. The cache path never
                // sets `synced`, so repeated unforced calls keep reaching this point.
                if (tryUseCache()) {
                    if (forceRefresh) {
                        requestTaskList(callback, taskType);
                        return;
                    }
                    notifyCallback(callback);
                } else {
                    requestTaskList(callback, taskType);
                }
            }
        });
    }

    private void notifyCallback(EmptyTaskCallback callback) {
        if (callback != null) {
            callback.onEmptyTask();
        }
    }

    /**
     * 清除任务数据
     */
    public void clearTaskData() {
        synchronized (lock) {
            if (syncedTasks != null) {
                syncedTasks.clear();
            }
            if (pendingTasks != null) {
                pendingTasks.clear();
            }
        }
        synced.set(false);
        grayShowCache = null;
        TaskConfigParser.clearOpenId();
    }

    /**
     * 按任务id将任务标记为已完成
     */
    public void markTaskDone(int taskId) {
        //限时任务
        synchronized (lock) {
            // Status 2 is written to every matching pending task and then to every matching synced
            // task, with the table refreshed in between outside the lock.
            if (pendingTasks != null && !pendingTasks.isEmpty()) {
                for (CouponTask.SimpleTask task : pendingTasks) {
                    if (taskId == task.getTaskId()) {
                        task.setStatus(2);
                    }
                }
            }
        }
        LimitTimeTaskDao.refreshTaskValue(UserPrefs.getValidUserId(), taskId);

        //常驻任务
        synchronized (lock) {
            if (syncedTasks != null && !syncedTasks.isEmpty()) {
                for (CouponTask.SimpleTask task : syncedTasks) {
                    if (taskId == task.getTaskId()) {
                        task.setStatus(2);
                    }
                }
            }
            //取出任务列表 刷新状态
            String json = TaskCache.getCachedJson();
            try {
                JSONObject cachedJSON = new JSONObject(json);
                JSONObject dataObj = cachedJSON.optJSONObject("data");

                JSONArray tasks = null;
                if (dataObj != null) {
                    tasks = dataObj.optJSONArray("tasks");
                }
                if (tasks != null && tasks.length() > 0) {
                    boolean removeFlag = false;
                    //遍历所有任务
                    for (int j = 0; j < tasks.length(); j++) {
                        JSONObject jsonObject = tasks.optJSONObject(j);
                        int optTaskId = jsonObject.optInt("task_id");
                        if (optTaskId == taskId) {
                            jsonObject.remove("status");
                            jsonObject.put("status", 2);
                            removeFlag = true;
                            if (DebugLog.DEBUG) {
                                DebugLog.trace("zzm-log", "remove and set 1");
                            }
                            break;
                        }
                    }
                    if (removeFlag) {
                        int reward_task_count = dataObj.optInt("reward_task_count");
                        dataObj.remove("reward_task_count");
                        dataObj.put("reward_task_count", reward_task_count + 1);
                        if (DebugLog.DEBUG) {
                            DebugLog.trace("zzm-log", "更新本地任务缓存数据1：" + cachedJSON.toString());
                        }
                        TaskCache.saveCache(cachedJSON.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 若任务缓存是当天的，则将缓存中的任务标记为已完成
     *
     * @return true 缓存是当天的 false 未处理任何东西
     */
    public boolean tryUseCache() {
        // Uses the task id stored alongside the cache; returns false without side effects when the
        // cache is not from today.
        if (isCacheToday()) {
            markTaskDone(TaskCache.getCachedTaskId());
            return true;
        }
        return false;
    }

    public int getTaskType() {
        return 2;
    }

    /**
     * Later getInstance calls build a fresh manager with empty lists; references already held keep
     * the old one.
     */
    public void resetInstance() {
        instance = null;
    }

    public boolean isGrayShow() {
        // With the config switch off this returns false without reading or filling the memo.
        boolean rt = ConfigManager.getInstance().getBoolean(ConfigKeys.TASK_SYS_SWITCH, false);
        if (!rt) {
            return false;
        }
        boolean grayShow = computeGrayShow();
        if (DebugLog.DEBUG) {
            DebugLog.trace("zzm-log", "grayShow:" + grayShow);
        }
        return grayShow;
    }

    public static void resetGrayCache() {
        grayShowCache = null;
    }

    private static boolean computeGrayShow() {
        Boolean cache = grayShowCache;
        if (cache != null) {
            return cache.booleanValue();
        }
        // The user is in when the last decimal digit of the user id is at least the sample.
        // Example: sample 3 admits digits 3 to 9, about 70%. The default 10 admits no id, and
        // negative ids give a negative remainder and are never admitted.
        int svEntrySample = MiniConfigManager.getInstance().getInt(ConfigKeys.TASK_SYS_SV_ENTRY_SAMPLE, 10);
        long userID = UserPrefs.getValidUserId() % 10;
        if (DebugLog.DEBUG) {
            DebugLog.info("zzm-log", "task sys isOpenSv: svEntrySample=" + svEntrySample + " userID=" + userID);
        }
        grayShowCache = userID >= svEntrySample;
        return grayShowCache.booleanValue();
    }

    /**
     * 拉取任务列表与付费弹窗任务
     */
    public void initAfterLogin() {
        // fetchTaskList only queues background work, so loadPendingTasks runs on this thread right
        // after, possibly before the fetch finishes; TaskSysManager is flagged when either feature
        // is on.
        boolean taskIsOpen = isGrayShow();
        boolean showSv = CouponAdTaskManager.getInstance().isFeeConfigAvailable();
        if (taskIsOpen) {
            CouponTaskManager.getInstance().fetchTaskList();
            CouponTaskManager.getInstance().loadPendingTasks();
        }
        if (showSv) {
            FeeDialogTaskManager.requestFeeDialogTasks();
        }
        if (showSv || taskIsOpen) {
            TaskSysManager.getInstance().setNeedRefresh(true);
        }
    }
}
