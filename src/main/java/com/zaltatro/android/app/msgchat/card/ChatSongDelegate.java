package com.zaltatro.android.app.msgchat.card;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The card of a shared song (msgtype 208) in the private chat with targetId: the song's line in the bubble. */
public class ChatSongDelegate extends ChatDefaultDelegate {

    /** The user on the other side of the chat. */
    private final long targetId;

    public ChatSongDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter, long targetId) {
        super(fragment.getContext(), adapter);
        this.targetId = targetId;
    }

    public long getTargetId() {
        return targetId;
    }
}
