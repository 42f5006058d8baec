package com.zaltatro.framework.tasksys;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.tasksys.api.MyCouponApi;
import com.zaltatro.framework.tasksys.entity.MyCoupon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import c.Call;
import c.Callback;
import c.Response;

/**
 * The coupon task system of the UI process. It starts with the main screen, checks the events
 * that are submitted (by metric type) against the tasks one at a time on its own thread, and
 * refreshes the task list and the user's coupons when they went stale: after progress was
 * recorded, a reward was received or a task turned out done, refreshing at the next queue change
 * or buffering resume.
 */
public class TaskSysManager {
    private static final TaskSysManager instance = new TaskSysManager();

    /** One thread, so that two events never add to the same stored metric at once. */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "task-sys");
                    t.setDaemon(true);
                    return t;
                }
            });
    private final AtomicBoolean needRefresh = new AtomicBoolean(false);
    private final List<MyCoupon.CouponInfo> coupons = new ArrayList<>();
    private volatile TaskCondition currentTask;

    private TaskSysManager() {
        worker.allowCoreThreadTimeOut(true);
    }

    public static TaskSysManager getInstance() {
        return instance;
    }

    /** Events reported in the playback service come back through ForceCallback; a signed-in user's tasks are fetched. */
    public void start() {
        CouponTaskManager manager = CouponTaskManager.getInstance();
        manager.registerForceCallback();
        if (UserPrefs.hasValidUser()) {
            manager.initAfterLogin();
        }
    }

    /**
     * Checks the event against the tasks unless no task has a metric of that type; its progress is
     * recorded when it matches.
     */
    public void submit(final int metricsType, final TaskCondition condition) {
        if (condition == null || !CouponTaskManager.taskIds.contains(metricsType)) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                currentTask = condition;
                try {
                    if (condition.checkCondition()) {
                        condition.execute();
                        needRefresh.set(true);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                } finally {
                    currentTask = null;
                }
            }
        });
    }

    /** The event being checked now; null when none is. */
    public TaskCondition getCurrentTask() {
        return currentTask;
    }

    public void setNeedRefresh(boolean refresh) {
        needRefresh.set(refresh);
    }

    /** The server says the task is done already: the kept list is stale. */
    public void setTaskCompleted(boolean completed) {
        if (completed) {
            needRefresh.set(true);
        }
    }

    /** Fetches the tasks and coupons again when they went stale. */
    public void refreshTasks() {
        if (needRefresh.getAndSet(false)) {
            forceUpdate(true);
        }
    }

    public void onBufferingResume() {
        refreshTasks();
    }

    public void onQueueChanged() {
        refreshTasks();
    }

    /** Fetches the task list (again when forced) and the user's coupons. */
    public void forceUpdate(boolean force) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        CouponTaskManager manager = CouponTaskManager.getInstance();
        manager.fetchTaskListWithCallback(manager.getTaskType(), force, null);
        new MyCouponApi().fetchMyCoupons(0, String.valueOf(UserPrefs.getValidUserId()), new Callback<MyCoupon>() {
            @Override
            public void onResponse(Call<MyCoupon> call, Response<MyCoupon> response) {
                MyCoupon body = response == null ? null : response.body();
                if (body == null || body.getStatus() != 1 || body.getData() == null || body.getData().getList() == null) {
                    return;
                }
                synchronized (coupons) {
                    coupons.clear();
                    coupons.addAll(body.getData().getList());
                }
            }

            @Override
            public void onFailure(Call<MyCoupon> call, Throwable t) {
                DebugLog.logException(t);
            }
        });
    }

    /** Drops a coupon that could not be used, until the next fetch says otherwise. */
    public void removeCoupon(String couponId) {
        synchronized (coupons) {
            Iterator<MyCoupon.CouponInfo> it = coupons.iterator();
            while (it.hasNext()) {
                MyCoupon.CouponInfo coupon = it.next();
                if (coupon != null && couponId != null && couponId.equals(coupon.getCouponID())) {
                    it.remove();
                }
            }
        }
    }

    /** The user signed out: nothing of theirs is kept. */
    public void clearAll() {
        needRefresh.set(false);
        synchronized (coupons) {
            coupons.clear();
        }
        TaskCache.clearCache();
    }
}
