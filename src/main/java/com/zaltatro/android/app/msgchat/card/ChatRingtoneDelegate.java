package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a ringtone message (msgtype 261) in a private chat: the message's line in the bubble. */
public class ChatRingtoneDelegate extends ChatDefaultDelegate {

    public ChatRingtoneDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }
}
