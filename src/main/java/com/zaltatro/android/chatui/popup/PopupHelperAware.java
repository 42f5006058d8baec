package com.zaltatro.android.chatui.popup;

import com.zaltatro.android.app.msgchat.card.ChatMsgMenuHelper;

/** A message card whose long-press menu the chat's list hands a listener (the list's menu helper). */
public interface PopupHelperAware {
    void setPopupHelper(ChatMsgMenuHelper helper);
}
