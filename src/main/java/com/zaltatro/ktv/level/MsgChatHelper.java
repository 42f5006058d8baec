package com.zaltatro.ktv.level;

import com.zaltatro.ktv.android.protocol.common.ResponseCallback;

/**
 * What the karaoke module offers the message centre for the K-song comments: a reply to a comment
 * on an opus. Implemented by the module (see KtvDialogFactory).
 */
public interface MsgChatHelper {

    /** Replies with the content to the comment of that id; the callback hears how it went. */
    void replayComment(String commentId, String content, ResponseCallback callback);
}
