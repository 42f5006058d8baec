package com.zaltatro.android.app.miniapp.proxy;

/**
 * 通过 EventBus 发送的 web 页面任务事件
 */

public class MiniAppTaskEvent {

    /**
     * 关联的taskId
     */
    public int taskId;

    /**
     * MiniAppStackController posts this with its current taskType after a webType 3 auth result.
     */
    public MiniAppTaskEvent(int taskId) {
        this.taskId = taskId;
    }
}
