package com.zaltatro.android.app.msgchat.card;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.content.TextMsg;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

/** The card of a text message (msgtype 201) in a private chat: the text in the bubble. */
public class ChatTextDelegate extends ChatDefaultDelegate {

    public ChatTextDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
    }

    @Override
    protected CharSequence getText(MsgEntityBaseForUI data) {
        String text = new TextMsg(data.message).getText();
        return TextUtils.isEmpty(text) ? super.getText(data) : text;
    }
}
