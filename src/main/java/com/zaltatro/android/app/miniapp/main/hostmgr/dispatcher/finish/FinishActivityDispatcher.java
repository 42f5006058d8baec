/*
 * Handles one async query from a mini-app by broadcasting a finish-activity intent tagged with a
 * task type, then answering the caller with message 140002. The task type comes from the current
 * process name, and the incoming bundle is ignored. The other handler methods do nothing, and the
 * synchronous ones return null.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.finish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.floattask.TaskFloatManager;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;

public class FinishActivityDispatcher extends MessageDispatcher2 {

    @Override
    public void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data) {
        if (what == 140001) {
            try {
                Intent intent = new Intent("com.zaltatro.android.miniapp.finishact");
                String pid = KGCommonApplication.getProcessName();
                int taskType = TaskFloatManager.getTaskTypeFromId(pid);
                intent.putExtra("taskType", taskType);
                BroadcastHelper.sendBroadcast(intent);
                // The reply is sent only after the broadcast. If any step throws, the exception is
                // printed and no reply reaches the caller.
                callback.handleMsg(createMessage(140002));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback callback, int what, Bundle data) {

    }

    @Override
    public Message handleQuery(int what, Bundle data) {
        return null;
    }

    @Override
    public int[] getHandledIds() {
        // This is the only id the dispatcher claims, and only handleAsyncQuery acts on it.
        return new int[]{140001};
    }

    @Override
    public Message handleMessage(int what, Bundle data) {
        return null;
    }
}
