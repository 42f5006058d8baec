/*
 * Draws a floating icon (the hub) as an overlay window and, when it is tapped, a full-screen
 * dimmed task-list window above it. updateItems takes items from TaskFloatManager and builds an
 * icon frame for every item except type 1. It builds the overlay the first time, and after that
 * updates the frames and position. Dragging moves the overlay; on release it snaps to the nearer
 * screen edge with a 200 ms animation, and a tap opens the list. List events are handled here for
 * dismissal and the network check, then passed to the listener set by setTaskListListener. Opening
 * the list hides the hub, and showHub does nothing while the list is visible.
 */
package com.zaltatro.android.app.floattask;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 小程序、小游戏悬浮窗
 */
class TaskFloatWindow
        implements View.OnClickListener {


    /**
     * The system touch slop in pixels. A drag beyond it on either axis turns the gesture from a
     * tap into a move.
     */
    private final int touchSlop;
    /**
     * Subtracted from the raw y while dragging in portrait, and from the screen height to give the
     * task list's bottom bound.
     */
    private final int statusBarHeight;

    /**
     * 根容器
     */
    private ViewGroup rootView;
    /**
     * 贴边背景视图
     */
    private View taskHubView;

    /**
     * Set in createWindow. The x and y of layoutParams are the overlay's position, changed by
     * dragging, the snap animation and updateItems.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * 实际渲染图标帧的容器
     */
    private TaskIconView iconView;
    /**
     * Shown by showHub only when the playing task id belongs to one of the current items.
     */
    private TaskIconAnimView iconAnimView;

    /**
     * The edge the overlay last snapped to; it starts false, meaning the right edge. It picks the
     * window animation style and the list's side, and decides whether updateItems pins x to the
     * right edge.
     */
    private boolean atLeftEdge = false;
    private TaskListView taskListView;
    /**
     * The latest items from the manager, including type-1 items that get no icon frame. They are
     * passed to the list and checked by showHub.
     */
    private List<TaskWindowItem> items = new ArrayList<>();
    private TaskListView.CloseListener taskListListener;
    private Context context;


    TaskFloatWindow(Context context) {
        this.context = context;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.statusBarHeight = DisplayUtil.getStatusBarHeight(context);
    }

    /**
     * Stores the items even when no frames result. With no frames it returns before building,
     * updating or showing anything, so the window stays as it was.
     */
    void updateItems(List<TaskWindowItem> items) {

        this.items = items;

        List<TaskIconView.Frame> frames = new ArrayList<>();
        for (TaskWindowItem item : items) {
            if (item.taskType != 1) {
                frames.add(new TaskIconView.Frame(item.icon, item.taskId));
            }
        }

        if (frames.isEmpty()) {
            return;
        }


        if (rootView == null) {
            createWindow(frames);
            setupTouchListener();
        } else {
            // On the right edge, x is reset to the display width minus the root's measured width,
            // so the overlay stays flush when its width changes. For example, a width of 1080 and
            // a measured width of 150 give x 930.
            if (!atLeftEdge && windowManager != null && layoutParams != null) {
                // 如果是右侧，则调整X轴
                int x = windowManager.getDefaultDisplay().getWidth() - rootView.getMeasuredWidth();
                if (layoutParams.x != x) {
                    layoutParams.x = x;
                }
            }
            iconView.setFrames(frames);
            updateLayout();
        }

        // If the list is open and lacks some of the new items, its items are refreshed instead of
        // showing the hub. Otherwise showHub runs, and it does nothing while the list is visible.
        if (isTaskListShowing(items)) {
            taskListView.addTaskItems(false, items);
        } else {
            showHub();
        }

    }

    /**
     * The overlay type depends on the API level: TYPE_APPLICATION_OVERLAY from O,
     * TYPE_SYSTEM_ALERT before it; both need the overlay permission. The window starts with x at
     * the screen width and y at half the screen height. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets
     * touches outside the window and key input reach the app below.
     */
    private void createWindow(List<TaskIconView.Frame> frames) {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.float_task_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setOnClickListener(this);
        taskHubView = rootView.findViewById(R.id.float_task_edge_bg_view);
        iconView = (TaskIconView) rootView.findViewById(R.id.float_task_item_icon_view);
        iconAnimView = (TaskIconAnimView) rootView.findViewById(R.id.float_task_view);
        iconView.setFrames(frames);

        int[] screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        layoutParams.x = screenSize[0];
        layoutParams.y = screenSize[1] / 2;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = rootView.getResources().getDimensionPixelSize(R.dimen.float_task_out_container_width);
        layoutParams.height = rootView.getResources().getDimensionPixelSize(R.dimen.float_task_out_container_height);

        layoutParams.windowAnimations =
                atLeftEdge ? R.style.kg_float_anim_left : R.style.kg_float_anim_right;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // If the window service is missing, nothing is attached, and updateLayout then does
            // nothing either.
            windowManager.addView(rootView, layoutParams);
        }

    }

    /**
     * Installed once, right after the first createWindow.
     */
    private void setupTouchListener() {
        // 添加移动处理
        rootView.setOnTouchListener(new View.OnTouchListener() {
            boolean moved;
            int downX;
            int downY;
            int targetX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Errors from touch tracking are swallowed so they cannot stop dragging.
                try {
                    DataCollector.getInstance().trackTouch(view, event);
                } catch (Throwable ignored) {

                }
                return handleTouch(view, event);
            }

            public boolean handleTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch point inside the view is kept, so x = rawX − downX holds the
                        // finger on the same spot of the icon while dragging.
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        // True while the gesture still counts as a tap. A move beyond touchSlop
                        // sets it to false, and a true value at ACTION_UP opens the list.
                        moved = true;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if ((Math.abs(downX - event.getX()) >= touchSlop) || (Math.abs(downY - event.getY()) >= touchSlop)) {
                            moved = false;
                        }

                        // The edge background is hidden while dragging and shown again on release,
                        // with the background for the chosen side.
                        taskHubView.setVisibility(View.INVISIBLE);
                        layoutParams.x = (int) (event.getRawX() - downX);
                        // In portrait the status bar height is subtracted from the raw y; in
                        // landscape it is not.
                        if (view.getContext().getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            layoutParams.y = (int) (event.getRawY() - downY);
                        } else {
                            layoutParams.y = (int) (event.getRawY() - downY - statusBarHeight);
                        }
                        updateLayout();
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (moved) {
                            showTaskList();
                        }

                        // Snaps to the side that holds the icon's centre. Example: display 1080,
                        // measured width 150, x 500 gives 500 + 75 = 575 ≥ 540, so it goes right
                        // to x 930. At x 400 the centre is 475 < 540, so it goes left to 0.
                        if (layoutParams.x + rootView.getMeasuredWidth() / 2 >=
                                windowManager.getDefaultDisplay().getWidth() / 2) {
                            targetX = (windowManager.getDefaultDisplay().getWidth() - rootView.getMeasuredWidth());
                            taskHubView.setBackgroundResource(R.drawable.float_task_bg_right);
                            atLeftEdge = false;
                        } else {
                            atLeftEdge = true;
                            targetX = 0;
                            taskHubView.setBackgroundResource(R.drawable.float_task_bg_left);
                        }
                        taskHubView.setVisibility(View.VISIBLE);
                        animateToTarget();

                        // Consumes the release after a drag; after a tap it returns false and
                        // leaves the event unconsumed.
                        return !moved;
                }

                return false;
            }

            private void animateToTarget() {
                // Animates x from its current value to targetX over 200 ms with acceleration,
                // updating the window layout on each frame.
                ValueAnimator vanimator = ValueAnimator.ofInt(layoutParams.x, targetX).setDuration(200);
                vanimator:
                {
                    vanimator.setInterpolator(new AccelerateInterpolator());
                    vanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            layoutParams.x = (int) animation.getAnimatedValue();
                            updateLayout();
                        }
                    });
                }
                vanimator.start();
            }
        });
    }

    /**
     * Each call adds a new full-screen dimmed overlay window and keeps it in taskListView. The
     * list gets the hub's side and a vertical range from the hub's y, clamped at 0, down to the
     * screen height minus the status bar height. After that the hub is hidden and a list-show
     * event is reported.
     */
    private void showTaskList() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        int[] screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        params.width = screenSize[0];
        params.height = screenSize[1];
        params.dimAmount = 0.6f;
        taskListView = new TaskListView(rootView.getContext());
        windowManager.addView(taskListView, params);
        int barHeight = statusBarHeight;
        int top = layoutParams.y >= 0 ? layoutParams.y : 0;
        int bottom = screenSize[1] - barHeight;
        taskListView.bindTasks(atLeftEdge, items, top, bottom);
        // Background taps, and clicks made while offline, dismiss the list and bring back the hub.
        // Closes are passed on. Online clicks on items that are not type 7 are passed on and the
        // list is removed, which leaves the hub hidden until the manager's refresh shows it again.
        taskListView.setClickCloseListener(new TaskListView.CloseListener() {
            @Override
            public void onBackgroundClick() {
                if (taskListView != null) {
                    taskListView.setVisibility(View.GONE);
                }
                removeTaskList();
                showHub();
            }

            @Override
            public void onItemClose(TaskWindowItem item) {
                if (taskListListener != null) {
                    taskListListener.onItemClose(item);
                }
            }

            @Override
            public void onItemClick(TaskWindowItem item) {
                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                    if (taskListView != null) {
                        taskListView.setVisibility(View.GONE);
                    }
                    removeTaskList();
                    showHub();
                    ToastUtils
                            .show(KGCommonApplication.getContext(), R.string.network_error);
                    return;
                }
                // Clicks on type 7 are neither passed on nor used to dismiss the list.
                if (taskListListener != null && item.taskType != 7) {
                    taskListListener.onItemClick(item);
                    removeTaskList(); // 点击后仅移除视图
                }
            }
        });
        hideHub();
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceEvent.FLOAT_TASK_LIST_SHOW));

    }

    void setTaskListListener(TaskListView.CloseListener taskListListener) {
        this.taskListListener = taskListListener;
    }


    /**
     * Lays out the icon again, reapplies the animation style for the current edge, then updates
     * the overlay if it is attached or adds it again if not. Does nothing until createWindow has
     * set all three fields.
     */
    private void updateLayout() {
        if (windowManager != null && rootView != null && layoutParams != null) {
            DebugLog.d("kg_miniapp", "updateViewLayout");
            iconView.requestLayout();
            iconView.invalidate();
            layoutParams.windowAnimations =
                    atLeftEdge ? R.style.kg_float_anim_left : R.style.kg_float_anim_right;
            if (ViewCompat.isAttachedToWindow(rootView)) {
                windowManager.updateViewLayout(rootView, layoutParams);
            } else {
                windowManager.addView(rootView, layoutParams);
            }
        }
    }

    /**
     * Removes the list at once and drops the reference, so a later isTaskListShowing returns false
     * and showTaskList builds a new list.
     */
    private void removeTaskList() {
        if (windowManager != null && taskListView != null) {
            DebugLog.d("kg_miniapp", "taskListView");
            windowManager.removeViewImmediate(taskListView);
            taskListView = null;
        }
    }

    /**
     * Hides the hub by visibility but leaves it attached, so updateItems can show it again; the
     * list is removed outright.
     */
    void hide() {
        if (windowManager != null) {
            if (rootView != null) {
                DebugLog.d("kg_miniapp", "mTaskHubView hide");
                rootView.setVisibility(View.GONE);
            }
            removeTaskList();
        }
    }

    /**
     * Makes the same visibility change as hide but leaves the task list in place.
     */
    private void hideHub() {
        if (rootView != null) {
            DebugLog.d("kg_miniapp", "hideTaskHubView");
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped while the list is visible. The animated view's visibility follows whether the
     * manager's playing id matches the task id of any current item.
     */
    private void showHub() {
        if (rootView != null && !isTaskListShowing(null)) {
            rootView.setVisibility(View.VISIBLE);
            iconAnimView.setVisibility(TaskWindowItem.containsTaskId(items, TaskFloatManager.getInstance().getPlayingTaskId()) ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 判断当前列表是否正在被展示
     *
     * @param items 不为 null 时，还要求当前列表的任务项未包含全部指定条目
     */
    private boolean isTaskListShowing(List<TaskWindowItem> items) {
        //condition1: 列表已创建且可见
        return taskListView != null && taskListView.getVisibility() == View.VISIBLE &&
                //condition2: 未指定列表，或当前列表的任务项未包含指定列表的全部任务项
                (items == null || (taskListView.getCurTaskItemEntities() != null &&
                        !taskListView.getCurTaskItemEntities().containsAll(items)));
    }

    /**
     * Only clicks on the root layout's id open the list; onClick is registered on the root in
     * createWindow.
     */
    public void onHubClicked(View taskIconView) {
        if (taskIconView.getId() == R.id.float_task_layout) {
            showTaskList();
        }
    }

    /**
     * 关闭任务列表并重新显示悬浮图标
     */
    public void closeTaskList() {
        // Posted to the list view's queue so it runs on the UI thread after pending work. The null
        // check inside covers a removal that happens in between.
        if (taskListView != null) {
            taskListView.post(new Runnable() {
                @Override
                public void run() {
                    if (taskListView != null) {
                        taskListView.setVisibility(View.GONE);
                    }
                    removeTaskList();
                    showHub();
                }
            });
        }
    }

    /**
     * 悬浮窗对象
     */
    static final class TaskWindowItem {
        final int taskType;
        final String label;
        final Bitmap icon;
        final String taskId;
        final boolean isGame;

        public TaskWindowItem(final int taskType, final String taskId, final String label, final Bitmap icon,
                              final boolean isGame) {
            this.taskType = taskType;
            this.label = label;
            this.icon = icon;
            this.taskId = taskId;
            this.isGame = isGame;
        }

        @NonNull
        @Override
        public String toString() {
            return "TaskWindowItem{taskType=" + taskType + ", label='" + label + '\'' + '}';
        }


        /**
         * 简单地判定 两个 TaskEntity item 是否相等
         *
         * @return true 如果两个条目相同
         */
        @Override
        public boolean equals(Object obj) {
            // Equality uses the task id alone, so containsAll in isTaskListShowing matches items
            // with the same id even when their label or icon differ.
            if (obj != null && obj instanceof TaskWindowItem) {
                TaskWindowItem item = (TaskWindowItem) obj;
                return TextUtils.equals(taskId, item.taskId);
            }
            return super.equals(obj);
        }

        /**
         * 判断指定列表是否包含指定的 taskId 的条目
         *
         * @param taskWindowItems 装有 {@link TaskWindowItem} 的列表
         * @param taskId          目标 taskId
         *
         * @return 如果包含 返回 true
         */
        public static boolean containsTaskId(List<TaskWindowItem> taskWindowItems, String taskId) {
            // Uses a null-tolerant comparison, so a null taskId matches an item whose id is null.
            for (TaskWindowItem windowItem : taskWindowItems) {
                if (TextUtils.equals(windowItem.taskId, taskId)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Errors from click tracking are ignored so the hub click still reaches onHubClicked.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {

        }
        onHubClicked(view);
    }
}
