package com.zaltatro.android.msgcenter.model;

import com.zaltatro.common.msgcenter.entity.MessageEntity;

/**
 * Posted when the user picks an action from a message row's menu: action 0 delete, 1 and 2 the
 * do-not-disturb switch, 3 pin to the top; of the message at position in the tab of tabType.
 */
public class MessageActionEvent {
    public final int action;
    public final int tabType;
    public final MessageEntity msg;
    public final int position;

    public MessageActionEvent(int action, int tabType, MessageEntity msg, int position) {
        this.action = action;
        this.tabType = tabType;
        this.msg = msg;
        this.position = position;
    }
}
