package com.zaltatro.android.kuqun.kuqunchat;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import de.greenrobot.event.EventBus;

/**
 * Passes a group message that arrives through the message list on to the open group chat, which
 * takes it from the event bus; with no chat open nobody takes it.
 */
public class KuqunChatMsgDispatcher {

    public static void dispatch(MsgEntity entity) {
        if (entity != null) {
            EventBus.getDefault().post(entity);
        }
    }
}
