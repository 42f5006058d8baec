/*
 * Keeps a table of running tasks, one per task type, and turns it into the items of the floating
 * window. Task lifecycle callbacks (resume, pause, state update, destroy, release, player show and
 * hide) change the table and the playing task id, then call scheduleRefresh. scheduleRefresh waits
 * 300 ms on the main thread before refreshWindow runs. refreshWindow snapshots the table, builds
 * window items and icons on an IO thread, and then on the main thread either hides the window or
 * hands the items to a TaskFloatWindow that is created when first needed. Close and click events
 * from the window's task list come back through mTaskListListener, which edits the table and
 * broadcasts the target activity class name.
 */
package com.zaltatro.android.app.floattask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewUtils;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 小程序、小游戏悬浮窗管理类
 */
public class TaskFloatManager {

    /**
     * Holder idiom: the single instance is built the first time getInstance is called, and the
     * JVM's class initialisation makes sure it is built only once.
     */
    private static class SingletonHolder {
        static final TaskFloatManager instance = new TaskFloatManager();
    }

    public static TaskFloatManager getInstance() {
        return SingletonHolder.instance;
    }

    private final String logTag = "kg_miniapp";
    /**
     * Keyed by task type, so putting a new entity of the same type replaces the old one, and
     * insertion order sets the order of the window items. The entities are stored as given, so
     * setTaskState calls change them in place.
     */
    private Map<Integer, TaskItemEntity> taskItems = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskFloatWindow mFloatWindow;
    /**
     * A single instance is posted to the main looper, so removeCallbacks in scheduleRefresh can
     * cancel a refresh that is still pending.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshWindow();
        }
    };
    /**
     * Set by showPlayerTask and hidePlayerTask. refreshWindow lets a state-2, type-7 entry make
     * the window show only while this is true.
     */
    private boolean inForeground = true;
    /**
     * Empty means no task is playing. TaskFloatWindow reads it through getPlayingTaskId to decide
     * whether to show the animated icon view.
     */
    private String playingTaskId = "";
    /**
     * The latest refresh pipeline. scheduleRefresh unsubscribes it so a stale result cannot show
     * or hide the window after newer state has arrived.
     */
    private Subscription updateSubscription;

    /**
     * Registered on the window in showWindow, and receives close and click events passed on from
     * the task list.
     */
    private TaskListView.CloseListener mTaskListListener = new TaskListView.CloseListener() {
        @Override
        public void onItemClose(TaskFloatWindow.TaskWindowItem item) {
            // A type-7 item is dropped after playback switches to the local player, and no exit
            // broadcast is sent for it.
            if (item.taskType == 7) {
                PlaybackServiceUtil.switchToLocalPlayer();
                taskItems.remove(item.taskType);
                scheduleRefresh();
            } else {
                String className = getActivityClassName(item.taskType);
                if (DebugLog.isDebug) {
                    DebugLog.d(logTag, "onCloseItem: " + className);
                }

                // Clears the playing id when the closed task was the one playing, so the next
                // refresh does not show the animated icon for it.
                if (!playingTaskId.isEmpty()) {
                    final TaskItemEntity taskItemEntity = taskItems.get(item.taskType);
                    if (taskItemEntity != null && TextUtils.equals(taskItemEntity.getId(), playingTaskId)) {
                        playingTaskId = "";
                    }
                }
                taskItems.remove(item.taskType);
                scheduleRefresh();
                // Broadcasts the activity class for the closed type with isDestroy false. For
                // types outside 1 to 6 the class name is empty.
                Intent intent = new Intent("com.zaltatro.android.miniapp.exit");
                intent.putExtra("className", className);
                intent.putExtra("isDestroy", false);
                BroadcastHelper.sendBroadcast(intent);
            }
            if (DebugLog.isDebug) {
                DebugLog.d("floatdebug", "onCloseItem:= " + item.toString());
            }
            // Reports the close, with the source set from isGame and the task id as ivar1.
            final EasyTraceEvent easyTraceEvent = EasyTraceKeys.FLOAT_TASK_ITEM_CLOSE;
            easyTraceEvent.setSource(item.isGame ? "小游戏" : "小程序");
            final StatisticsEvent event = new EasyTraceTask(KGCommonApplication.getContext(), easyTraceEvent);
            event.setIvar1(item.taskId);
            StatisticsReporter.report(event);
        }

        @Override
        public void onItemClick(TaskFloatWindow.TaskWindowItem item) {
            // Clicks on type 7, and on types with no stored entry, are ignored. The class name
            // comes from the stored entity's own type, which is the key it was stored under.
            if (item.taskType != 7 && taskItems != null
                    && taskItems.get(item.taskType) != null) {
                final Intent intent = new Intent("com.zaltatro.android.miniapp.task.itemclick");
                int taskType =
                        taskItems.get(item.taskType).getTaskType();
                intent.putExtra("className", getActivityClassName(taskType));
                BroadcastHelper.sendBroadcast(intent);
                if (DebugLog.isDebug) {
                    DebugLog.d(logTag, "onItemClick: " + item);
                }
                // The refresh ends in updateItems, which shows the hub again; the list leaves the
                // hub hidden after a click.
                scheduleRefresh();
                final EasyTraceEvent easyTraceEvent = EasyTraceKeys.FLOAT_TASK_ITEM_CLICK;
                easyTraceEvent.setSource(item.isGame ? "小游戏" : "小程序");
                final StatisticsEvent event = new EasyTraceTask(KGCommonApplication.getContext(), easyTraceEvent);
                event.setIvar1(item.taskId);
                StatisticsReporter.report(event);
            }

        }

        @Override
        public void onBackgroundClick() {

        }
    };

    /**
     * ViewUtils.init runs once, when the singleton is built.
     */
    private TaskFloatManager() {
        ViewUtils.init();
    }

    /**
     * 在后台线程构建悬浮窗条目，再在主线程显示或隐藏悬浮窗。
     */
    private void refreshWindow() {
        // The snapshot is taken here, on the main thread where updateRunnable runs. The map runs
        // on Schedulers.io() because loadIcon blocks, and the result is delivered on the main
        // thread, where the window is changed.
        updateSubscription =
                Observable.<Collection<TaskItemEntity>>just(new ArrayList<TaskItemEntity>(taskItems.values())).map(new Func1<Collection<TaskItemEntity>, List<TaskFloatWindow.TaskWindowItem>>() {
                    @Override
                    public List<TaskFloatWindow.TaskWindowItem> call(Collection<TaskItemEntity> taskItemEntities) {
                        final List<TaskFloatWindow.TaskWindowItem> items = new ArrayList<>();
                        // Decides between returning items and an empty list. It becomes true for
                        // any state-1 entry, or for a state-2, type-7 entry while in the
                        // foreground. Other state-2 entries are still added as items but cannot
                        // make the window show on their own. Example: a lone state-2, type-3 entry
                        // gives an empty list and the window hides. Add a state-1 player entry and
                        // the list holding the type-3 item is returned, while the player entry
                        // itself adds no item.
                        boolean hasValidTask = false;
                        for (TaskItemEntity item : taskItemEntities) {
                            if (DebugLog.isDebug) {
                                DebugLog.d(logTag, "updateTaskControllerState: " + item);
                            }
                            // Only state-2 entries whose type is not 1 become window items. A
                            // type-1 entry in state 2 falls through to the state-1 test and is
                            // ignored.
                            if (item.getTaskState() == 2
                                    && item.getTaskType() != 1) {
                                Bitmap label;

                                // loadIcon
                                final String iconPath = item.getIconPath();
                                int defaultIcon;
                                if (item.getTaskType() == 1) {
                                    defaultIcon = com.zaltatro.common.R.drawable.icon;
                                } else {
                                    defaultIcon = com.zaltatro.common.R.drawable.miniapp_float_icon;
                                }
                                int taskType = item.getTaskType();
                                // With no icon path, type 7 decodes the entity's own resource id
                                // and other types decode the default drawable. With a path,
                                // loadIcon fetches the image, using the default as placeholder and
                                // error image.
                                if (TextUtils.isEmpty(iconPath)) {
                                    if (taskType == 7) {
                                        label =
                                                BitmapFactory
                                                        .decodeResource(KGCommonApplication.getContext().getResources()
                                                                , item.getIconId());
                                    } else {
                                        label =
                                                BitmapFactory
                                                        .decodeResource(KGCommonApplication.getContext().getResources()
                                                                , defaultIcon);

                                    }
                                } else {
                                    label = loadIcon(item, iconPath, defaultIcon);

                                }

                                TaskFloatWindow.TaskWindowItem windowItem =
                                        new TaskFloatWindow.TaskWindowItem(taskType, item.getId(),
                                                item.getLabel(), label, item.isGame());
                                if (DebugLog.isDebug) {
                                    DebugLog.d(logTag, "updateTaskControllerState: 是否在前台" + inForeground);
                                }
                                items.add(windowItem);

                                // 状态为 2 的条目只有在类型为 7 且处于前台时才让悬浮窗显示
                                if (taskType != 7 || !inForeground) {
                                    continue;
                                }
                                hasValidTask = true;
                            } else if (item.getTaskState() == 1) {
                                hasValidTask = true;
                            }
                        }
                        if (hasValidTask) {
                            return items;
                        }
                        return Collections.emptyList();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<TaskFloatWindow.TaskWindowItem>>() {
                    @Override
                    public void call(List<TaskFloatWindow.TaskWindowItem> items) {
                        DebugLog.d(logTag, items.toString());
                        // An empty list hides the window rather than dropping it, so a later
                        // refresh reuses the same TaskFloatWindow.
                        if (items.isEmpty()) {
                            if (DebugLog.isDebug) {
                                DebugLog.d(logTag, "hide window");
                            }
                            hideWindow();
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.d(logTag, "show window");
                            }
                            showWindow(KGCommonApplication.getContext(), items);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure while building items is logged and leaves the window as it
                        // was.
                        DebugLog.printException(throwable);
                    }
                });

    }

    /**
     * Blocks the calling thread until the image is loaded, so it must run off the main thread, as
     * refreshWindow does. Integer.MIN_VALUE for both sizes is Glide's request for the original
     * size. On ExecutionException or InterruptedException it returns null, and the window item
     * gets a null icon.
     */
    private Bitmap loadIcon(TaskItemEntity item, String iconPath, int defaultIcon) {
        Bitmap icon;
        try {
            icon = Glide.with(KGCommonApplication.getContext()).load(iconPath).asBitmap().placeholder(defaultIcon)
                    .error(defaultIcon).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (ExecutionException e) {
            icon = null;
            e.printStackTrace();
        } catch (InterruptedException e) {
            icon = null;
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Builds the window on first use and registers the list listener; later calls only push new
     * items. The window-show event is reported only when exactly one item is passed. An item-show
     * event is reported for the first item when its task id is not empty.
     */
    private void showWindow(@NonNull Context context, List<TaskFloatWindow.TaskWindowItem> items) {
        if (items.size() == 1) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.FLOAT_WINDOW_SHOW));
        }
        if (mFloatWindow == null) {
            mFloatWindow = new TaskFloatWindow(context);
            mFloatWindow.setTaskListListener(mTaskListListener);
        }
        mFloatWindow.updateItems(items);

        if (items.size() > 0) {
            final TaskFloatWindow.TaskWindowItem item = items.get(0);
            if (!TextUtils.isEmpty(item.taskId)) {
                final EasyTraceEvent easyTraceEvent = EasyTraceKeys.FLOAT_TASK_ITEM_SHOW;
                easyTraceEvent.setSource(item.isGame ? "小游戏" : "小程序");
                final StatisticsEvent event = new EasyTraceTask(KGCommonApplication.getContext(), easyTraceEvent);
                event.setIvar1(item.taskId);
                StatisticsReporter.report(event);
            }
        }

    }

    /**
     * Does nothing before the first showWindow, because the window is only built there.
     */
    private void hideWindow() {
        if (mFloatWindow != null) {
            mFloatWindow.hide();
        }
    }

    /**
     * 根据 taskId 生成对应的类型
     */
    public static int getTaskTypeFromId(String appId) {
        // Maps the id's last character to types 2 to 6, which getActivityClassName turns into the
        // five numbered activity classes. For example, "abc3" gives 4. A null or empty id, or any
        // other ending, gives 0, which has no class name.
        if (TextUtils.isEmpty(appId)) {
            return 0;
        } else if (appId.endsWith("1")) {
            return 2;
        } else if (appId.endsWith("2")) {
            return 3;
        } else if (appId.endsWith("3")) {
            return 4;
        } else if (appId.endsWith("4")) {
            return 5;
        } else if (appId.endsWith("5")) {
            return 6;
        }
        return 0;
    }

    /**
     * 记录恢复的任务，每种任务类型只保留一个条目。
     */
    public void onTaskResume(TaskItemEntity taskItem) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onTaskResume: " + taskItem);
        }
        taskItems.put(taskItem.getTaskType(), taskItem);
        scheduleRefresh();
    }

    public void onTaskPause(TaskItemEntity taskItem) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onTaskPause: " + taskItem);
        }

        // The paused task's play status updates playingTaskId. Status 1 makes this task the
        // playing one. Any other status clears the id only if this task was the playing one.
        // Example: with "a" playing, pausing "b" with status 0 leaves "a".
        if (TextUtils.equals(taskItem.getId(), playingTaskId)) {
            if (taskItem.getPlayStatus() == 1) {
                playingTaskId = taskItem.getId();
            } else {
                playingTaskId = "";
            }
        } else if (taskItem.getPlayStatus() == 1) {
            playingTaskId = taskItem.getId();
        }
        taskItems.put(taskItem.getTaskType(), taskItem);
        scheduleRefresh();

        final EasyTraceEvent easyTraceEvent = EasyTraceKeys.FLOAT_TASK_PAUSE;
        easyTraceEvent.setSource(taskItem.isGame() ? "小游戏" : "小程序");
        final StatisticsEvent event = new EasyTraceTask(KGCommonApplication.getContext(), easyTraceEvent);
        event.setIvar1(taskItem.getId());
        StatisticsReporter.report(event);
    }

    /**
     * 更新任务状态，状态不为 2 时刷新悬浮窗
     */
    public void onTaskUpdateState(int taskType, int taskState) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onTaskUpdateState: " + String.valueOf(taskState));
        }
        // Changes the stored entity in place and ignores types with no entry. Setting state 2
        // schedules no refresh, so that change only shows at the next refresh triggered elsewhere.
        final TaskItemEntity taskItemEntity = taskItems.get(taskType);
        if (taskItemEntity != null) {
            taskItemEntity.setTaskState(taskState);
        }
        if (taskState != 2) {
            scheduleRefresh();
        }
    }

    public void onTaskDestroy(int taskType) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onTaskDestroy: " + String.valueOf(taskType));
        }
        // Clears the playing id if the destroyed task was playing. A refresh is scheduled even
        // when the type had no entry.
        if (taskItems.containsKey(taskType)) {
            if (!playingTaskId.isEmpty()) {
                final TaskItemEntity taskItemEntity = taskItems.get(taskType);
                if (TextUtils.equals(taskItemEntity.getId(), playingTaskId)) {
                    playingTaskId = "";
                }
            }
            taskItems.remove(taskType);
        }
        scheduleRefresh();
    }

    /**
     * 清空所有任务
     */
    public void onRelease() {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onRelease: ");
        }
        // With the table empty, the refresh finds no valid task and hides the window.
        playingTaskId = "";
        taskItems.clear();
        scheduleRefresh();
    }

    /**
     * 更新播放器任务的歌曲信息
     */
    public void onSongUpdate() {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onSongUpdate");
        }
        // The player task is stored under key 1. fillTrackInfo does nothing when that entry is
        // missing.
        fillTrackInfo(taskItems.get(1));
        scheduleRefresh();
    }

    public void onMiniPlayerStatusUpdate(@Nullable String taskId, @NonNull String status) {
        if (DebugLog.isDebug) {
            DebugLog.d(logTag, "onMiniPlayerStatusUpdate");
        }

        // Pause or stop clears the id only when it matches the reported task. Play sets it,
        // turning null into an empty string. Any other status changes nothing but still schedules
        // a refresh.
        if (TextUtils.equals(status, "onPause") || TextUtils.equals(status, "onStop")) {
            if (TextUtils.equals(playingTaskId, taskId)) {
                playingTaskId = "";
            }
        } else if (TextUtils.equals(status, "onPlay")) {
            playingTaskId = taskId == null ? "" : taskId;
        }
        scheduleRefresh();
    }

    /**
     * Sets the label to the current track name, or to a fixed default when there is none. Sets the
     * icon path to the avatar URL and a fixed description. Returns the same entity, or null for
     * null input.
     */
    private TaskItemEntity fillTrackInfo(TaskItemEntity item) {
        if (item == null) {
            return null;
        }
        final String trackName = PlaybackServiceUtil.getTrackName();
        item.setLabel((TextUtils.isEmpty(trackName) ? "酷狗音乐" : trackName));
        item.setIconPath(AvatarIpcFacade.getAvatarUrl());
        item.setDesc("酷狗音乐");
        return item;
    }

    /**
     * 标记为前台并以状态 1 记录播放器任务
     */
    public void showPlayerTask() {
        // A new entity replaces any earlier type-1 entry. State 1 makes refreshWindow return its
        // items, so other state-2 tasks appear in the window.
        inForeground = true;
        final TaskItemEntity taskItemEntity = new TaskItemEntity();
        taskItemEntity.setTaskType(1);
        taskItemEntity.setTaskState(1);
        fillTrackInfo(taskItemEntity);
        taskItems.put(1, taskItemEntity);
        scheduleRefresh();
    }

    /**
     * 标记为后台并以状态 2 记录播放器任务
     */
    public void hidePlayerTask() {
        // A type-1 entry in state 2 never counts as valid, and inForeground false stops type-7
        // entries from counting. After this, the window shows only while some other entry is in
        // state 1.
        inForeground = false;
        final TaskItemEntity taskItemEntity = new TaskItemEntity();
        taskItemEntity.setTaskType(1);
        taskItemEntity.setTaskState(2);
        fillTrackInfo(taskItemEntity);
        taskItems.put(1, taskItemEntity);
        scheduleRefresh();
    }

    /**
     * 记录播放器任务并关闭任务列表
     */
    public void resetTasks() {
        // closeTaskList posts its work to the list view, so the list is removed after the current
        // message has been handled.
        showPlayerTask();
        if (mFloatWindow != null) {
            mFloatWindow.closeTaskList();
        }
    }

    public String getPlayingTaskId() {
        return playingTaskId;
    }

    /**
     * Searches the current entries by id. Returns an empty string when no entry matches or when
     * the matching type has no class name.
     */
    public String getActivityClassNameForId(String appId) {
        for (TaskItemEntity item : taskItems.values()) {
            if (TextUtils.equals(appId, item.getId())) {
                return getActivityClassName(item.getTaskType());
            }
        }
        return "";
    }

    /**
     * Debounces refreshes. Each call cancels the running pipeline and any pending runnable, then
     * posts a new one 300 ms later. A burst of callbacks therefore leads to one refresh built from
     * the latest table.
     */
    private void scheduleRefresh() {
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
        mainHandler.removeCallbacks(updateRunnable);
        mainHandler.postDelayed(updateRunnable, 300);
    }

    /**
     * Type 1 maps to the media activity and types 2 to 6 to the five numbered mini-app activities.
     * Any other type, including 0 and 7, gives an empty string.
     */
    public static String getActivityClassName(int taskType) {
        String className;
        switch (taskType) {
            case 1:
                className = "com.zaltatro.android.app.MediaActivity";
                break;
            case 2:
                className = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity1";
                break;
            case 3:
                className = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity2";
                break;
            case 4:
                className = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity3";
                break;
            case 5:
                className = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity4";
                break;
            case 6:
                className = "com.zaltatro.android.app.miniapp.main.process.activity.KMAActivity5";
                break;
            default:
                className = "";
        }
        return className;
    }
}
