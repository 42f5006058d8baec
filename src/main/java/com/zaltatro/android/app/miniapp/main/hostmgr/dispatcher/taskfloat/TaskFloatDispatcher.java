/*
 * Handles two synchronous message ids from a mini-app. For 60001 it builds a TaskItemEntity from
 * bundle fields and, depending on the task state, adds, removes or exits a floating task through
 * PlaybackServiceUtil. For 60002 it opens a local app from the current top fragment. Every path
 * returns null, so the sender never receives a reply message.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.taskfloat;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.stack.MiniAppStackController;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class TaskFloatDispatcher extends MessageDispatcher2 {

    @Override
    public int[] getHandledIds() {
        return new int[]{60001, 60002};
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle data) {

    }

    @Override
    public Message handleMessage(int what, Bundle data) {
        switch (what) {
            case 60001: {
                int taskState = data.getInt("key_task_float_state");
                String actName = data.getString("key_task_float_act_name");
                String floatName = data.getString("key_task_float_name");
                String iconPath = data.getString("key_task_float_icon");
                String desc = data.getString("key_task_float_desc");
                String taskId = data.getString("key_task_id");
                int playStatus = data.getInt("key_task_play_status");
                boolean isGame = data.getBoolean("key_task_is_game");
                // Without an activity name no task type can be derived, so the message is dropped
                // before any entity is built.
                if (TextUtils.isEmpty(actName)) {
                    return null;
                }
                // The task type is looked up from the activity name, in the same way
                // FinishActivityDispatcher looks it up from the process name.
                int taskType = TaskFloatManager.getTaskTypeFromId(actName);
                TaskItemEntity taskItemEntity = new TaskItemEntity();
                taskItemEntity.setTaskType(taskType);
                taskItemEntity.setTaskState(taskState);
                taskItemEntity.setLabel(floatName);
                taskItemEntity.setDesc(desc);
                taskItemEntity.setIconPath(iconPath);
                taskItemEntity.setId(taskId);
                taskItemEntity.setPlayStatus(playStatus);
                taskItemEntity.setGame(isGame);
                // State 3 exits the float task and releases the mini-app stack, 1 adds the entity,
                // and 2 removes it. Any other value builds the entity and then does nothing with
                // it.
                switch (taskState) {
                    case 3: {
                        // Exiting needs only the task type, not the entity. The stack is released
                        // only after the exit call.
                        PlaybackServiceUtil.exitFloatTask(taskType);
                        MiniAppStackController.getInstance().release();
                    }
                    break;
                    case 1: {
                        PlaybackServiceUtil.addFloatTask(taskItemEntity);
                    }
                    break;
                    case 2: {
                        PlaybackServiceUtil.removeFloatTask(taskItemEntity);
                    }
                    break;
                }
            }
            break;
            case 60002 : {
               String id = data.getString("id");
               String path =  data.getString("path");
               String mode = data.getString("mode");
                // Only an AbsBaseFragment on top can open the app. A null top or another fragment
                // type drops the request silently, because instanceof is false for both.
                AbsFrameworkFragment top = MiniAppLauncher.getTopFragment();
                if(top instanceof AbsBaseFragment) {
                    // Only a mode of exactly "2" passes true. Any other mode, including a null
                    // one, passes false, and calling equals on the literal avoids a null
                    // dereference.
                    MiniAppLauncher.openLocalApp((AbsBaseFragment)top,"2".equals(mode),
                            id,path,0,"4");
                }
            }
            break;
        }
        return null;
    }

    @Override
    public Message handleQuery(int what, Bundle data) {
        return null;
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data) {

    }
}
