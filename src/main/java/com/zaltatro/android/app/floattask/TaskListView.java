/*
 * Shows the floating task list as a column of rows beside one screen edge over a tappable
 * background. bindTasks picks the edge, builds the rows through addTaskItems and, after layout,
 * moves the column to the requested top, clamped to the bottom limit. Row and background taps go
 * to a single CloseListener, which must be set for clicks to do anything beyond click tracking.
 */
package com.zaltatro.android.app.floattask;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

import java.lang.ref.WeakReference;
import java.util.List;

public class TaskListView extends ConstraintLayout {

    private LinearLayout listContainer;

    /**
     * Held weakly, so the list may be collected once its owner drops it; getCurTaskItemEntities
     * then returns null.
     */
    private WeakReference<List<TaskFloatWindow.TaskWindowItem>> taskEntitiesRef;

    private Animation leftEnterAnim;
    private Animation rightEnterAnim;

    /**
     * Callbacks for closing a row, tapping a row and tapping the background outside the list.
     */
    interface CloseListener {

        void onItemClose(TaskFloatWindow.TaskWindowItem taskItemEntity);

        void onItemClick(TaskFloatWindow.TaskWindowItem taskItemEntity);

        void onBackgroundClick();
    }

    private CloseListener closeListener;

    private boolean isLeft;
    private View bgView;

    public TaskListView(Context context) {
        this(context, null);
    }

    public TaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_task_list_layout, this, true);

        listContainer = findViewById(R.id.float_task_list_view);
        bgView = findViewById(R.id.float_task_list_bg_view);
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // click tracking must never break the click itself
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                if (closeListener != null) {
                    closeListener.onBackgroundClick();
                }
            }
        });
        // Loaded once and reused for every rebuild, one animation per edge.
        rightEnterAnim = AnimationUtils.loadAnimation(context, R.anim.flow_task_right_enter_animation);
        leftEnterAnim = AnimationUtils.loadAnimation(context, R.anim.flow_task_left_enter_animation);
        rightEnterAnim.setInterpolator(new AccelerateInterpolator());
        leftEnterAnim.setInterpolator(new AccelerateInterpolator());
    }

    public List<TaskFloatWindow.TaskWindowItem> getCurTaskItemEntities() {
        return taskEntitiesRef.get();
    }

    public void bindTasks(boolean left, List<TaskFloatWindow.TaskWindowItem> taskEntities, final int top,
                          final int bottom) {
        // Stored before addTaskItems, which uses it to choose the row layout and the entry
        // animation.
        this.isLeft = left;
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) listContainer.getLayoutParams();
        // Attaches the column to the left or right parent edge and clears the opposite constraint
        // so only one applies.
        if (left) {
            layoutParams.rightToRight = LayoutParams.UNSET;
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        } else {
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = LayoutParams.UNSET;
        }
        addTaskItems(true, taskEntities);
        new ViewTreeObserverRegister().observe(listContainer, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps the column from reaching past bottom: with top 900, bottom 1000 and a
                // height of 300, maxBottom is 700, so the column is moved to 700 instead of 900.
                int maxBottom = bottom - listContainer.getHeight();
                if (top > maxBottom) {
                    listContainer.setTranslationY(maxBottom);
                } else {
                    listContainer.setTranslationY(top);
                }
            }
        });

    }

    public void addTaskItems(boolean needAnim, List<TaskFloatWindow.TaskWindowItem> taskEntities) {
        // Replaces any earlier rows and the earlier list reference.
        taskEntitiesRef = new WeakReference<>(taskEntities);
        listContainer.removeAllViews();
        for (int i = 0; i < taskEntities.size(); i++) {
            final TaskFloatWindow.TaskWindowItem taskItemEntity = taskEntities.get(i);
            final TaskListItemView itemView = new TaskListItemView(getContext(), isLeft);
            itemView.setLayoutParams(new RelativeLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.float_task_out_item_width), (int) getContext().getResources().getDimension(R.dimen.float_task_out_item_height)));
            // Task type 1 gets no close button; type 7 swaps it for the close text instead.
            itemView.setCloseBtnVisibility(taskItemEntity.taskType != 1);
            if (taskItemEntity.taskType == 7) {
                itemView.bindItemWithClose(taskItemEntity.label, taskItemEntity.icon, true);
                itemView.setCloseBtnVisibility(false);
            } else {
                itemView.bindItem(taskItemEntity.label, taskItemEntity.icon);
            }
            listContainer.addView(itemView);
            // The tag carries the task to the listeners, which read it back on click.
            itemView.setTag(taskItemEntity);
            itemView.setFocusableInTouchMode(true);
            // The playing animation is shown only on the row whose task id matches the playing id.
            itemView.setIconAnimViewVisibility(TextUtils.equals(TaskFloatManager.getInstance().getPlayingTaskId(), taskItemEntity.taskId));
            itemView.setOnCloseItemListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable ignored) {
                    }
                    // The row is removed from the column before the listener is told, and only
                    // when a listener is set; the bound list itself is not changed here.
                    if (closeListener != null) {
                        listContainer.removeView(itemView);
                        closeListener.onItemClose((TaskFloatWindow.TaskWindowItem) itemView.getTag());
                    }
                }
            });
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (closeListener != null) {
                        closeListener.onItemClick((TaskFloatWindow.TaskWindowItem) itemView.getTag());
                    }
                }
            });

        }
        // The whole column slides in from its own edge when needAnim is set.
        if (needAnim) {
            listContainer.startAnimation(isLeft ? leftEnterAnim : rightEnterAnim);
        }
    }

    public void setClickCloseListener(CloseListener clickCloseListener) {
        this.closeListener = clickCloseListener;
    }
}
