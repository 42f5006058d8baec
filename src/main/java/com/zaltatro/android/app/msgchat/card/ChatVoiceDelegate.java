package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a voice message (msgtype 202) in a private chat: the message's line in the bubble. */
public class ChatVoiceDelegate extends ChatDefaultDelegate {

    public ChatVoiceDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
